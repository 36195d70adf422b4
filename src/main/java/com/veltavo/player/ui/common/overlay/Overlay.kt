package com.veltavo.player.ui.common.overlay

import android.view.KeyEvent
import android.view.ViewGroup
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessage

/**
 * Defines the view holder for an overlay.
 */
interface Overlay {

    /**
     * Root view of the overlay.
     */
    val view : ViewGroup

    /**
     * Unique id of the overlay.
     */
    val id : String

    /**
     * Priority of the overlay.
     */
    val priority : Int

    /**
     * Policy of the overlay.
     */
    val playbackState: OverlayPolicy

    /**
     * Handles a key event; returns false by default.
     */
    fun onKeyEvent(event: KeyEvent): Boolean = false

    /**
     * Behavior used when hiding the overlay.
     */
    val hideAnimation : OverlayBehavior
        get() = OverlayBehavior.Default

    /**
     * Behavior used when showing the overlay.
     */
    val showAnimation : OverlayBehavior
        get() = OverlayBehavior.Default

    /**
     * Combines [hideAnimation] and [showAnimation].
     */
    val screenState: OverlayLayer
        get() = OverlayLayer(hideAnimation, showAnimation)

    /**
     * Ids of the overlays this overlay depends on; empty by default.
     */
    fun getDependencyIds() : Set<String> = setOf()

    /**
     * Handles a message sent to the overlay; does nothing by default.
     */
    fun handleMessage(message: OverlayMessage) { }

    /**
     * Should release all internal listeners.
     */
    fun release()
}
