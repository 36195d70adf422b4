/*
 * Adapts the view model's own state to the view-facing ServerSideAdViewModel. Each view property
 * is a getter over a state property, and attaching to a parent only stores the container.
 */
package com.veltavo.player.ui.overlay.serversidead

import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.map

/**
 * The server-side ad overlay's view model as it keeps its state: the countdown text, the ad's
 * click-through URL and the [AdState]; the view reads them through [ServerSideAdViewModel].
 */
internal interface ServerSideAdOverlayViewModel : ServerSideAdViewModel {
    val countDownText: LiveData<String>
    val clickThroughUrl2: LiveData<String>
    val state: LiveData<AdState>

    /** Keeps the container the overlay's view is attached to. */
    fun setParentContainerView(parentOverlayId: FrameLayout)

    override val adTimerText: LiveData<String> get() = countDownText
    override val learnMoreUrl: LiveData<String> get() = clickThroughUrl2
    /**
     * Each read of this getter builds a new mapped LiveData, so a view should read it once and
     * keep observing that instance.
     */
    override val uiElementsVisibility: LiveData<ServerSideAdUiElementsVisibility>
        get() = state.map { it.toUiElementsVisibility() }

    override fun attachToParent(parentOverlayId: FrameLayout) = setParentContainerView(parentOverlayId)
}
