package com.veltavo.player.ui.overlay.serversidead

import android.app.Activity
import android.widget.FrameLayout
import androidx.lifecycle.LiveData

/**
 * A bound view reads ad state from these LiveData values, and openUrl is given the Activity on
 * each call.
 */
internal interface ServerSideAdViewModel {
    /**
     * Attaches this view model to [parentOverlayId]
     */
    fun attachToParent(parentOverlayId: FrameLayout)

    /**
     * Returns the learn more URL
     */
    val learnMoreUrl: LiveData<String>

    /**
     * Returns the visibility of the UI controls
     */
    val uiElementsVisibility: LiveData<ServerSideAdUiElementsVisibility>

    /**
     * Returns the ad timer text
     */
    val adTimerText: LiveData<String>

    /**
     * Opens the specified URL
     */
    fun openUrl(url: String, activity: Activity)
}
