package com.veltavo.player.ui.common.container

import android.view.KeyEvent
import android.view.View
import com.veltavo.player.ui.common.events.OverlaySource

/**
 * Container-side commands an overlay can issue; each overlay gets this from the factory alongside
 * its playback callbacks.
 */
interface ContainerControlCallbacks {

    // Passes the key event back to the container
    fun onKeyEvent(event: KeyEvent): Boolean

    /**
     * The configuration diff defaults to empty, so callers may omit it.
     */
    fun requestScreenOrientationModeChange(
        orientationMode: Int,
        unlockIfLocked: Boolean,
        configurationDiff: String = ""
    )

    fun onFullscreenChanged(isFullscreen: Boolean)

    fun dispatchEvent(source: OverlaySource)

    fun requestOverlayFocus(overlayId: String)

    /**
     * Fired when focus is changed.
     */
    fun onFocusChanged(oldFocus: View?, newFocus: View?)

}
