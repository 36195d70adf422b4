/*
 * Bridges the pause-ad logic and the player overlay: the logic first hands over an image through
 * renderPauseAdImage, then calls showPauseAd, which asks the player for visibility on the main
 * thread and publishes the image only when that is granted. hidePauseAd clears the image and the
 * state and gives the overlay back. pendingImage, visible and the published bitmap are mutable
 * fields of this object that all four adapter methods read or write.
 */
package com.veltavo.adtech.sdk.pauseads.viewmodel

import android.graphics.Bitmap
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdUiAdapter
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Holds the pause ad image the view shows and asks the player to show or hide the overlay.
 * The image is published only while the player grants the overlay visibility.
 */
internal class PauseAdsViewModel(
    private val overlayId: String,
    private val playerOverlayCallbacks: PlaybackCallbacks,
) {
    private val mutableBitmap = MutableStateFlow<Bitmap?>(null)
    private var pendingImage: Bitmap? = null
    private var visible = false

    /** The image to show, or null when the pause ad is hidden. */
    val bitmap: StateFlow<Bitmap?> = mutableBitmap.asStateFlow()

    val adsManager: PauseAdUiAdapter = object : PauseAdUiAdapter {
        override suspend fun showPauseAd() {
            // Without a rendered image, showing does nothing, not even a visibility request.
            val image = pendingImage ?: return
            visible = requestVisibility(true)
            Timber.d("Request to show the pause ad overlay was ${if (visible) "allowed" else "not allowed"}")
            if (visible) mutableBitmap.value = image
        }

        override suspend fun hidePauseAd() {
            pendingImage = null
            mutableBitmap.value = null
            // visible is cleared before the request, so isPauseAdShowing already reports false
            // while the player hides the overlay.
            visible = false
            requestVisibility(false)
        }

        override suspend fun renderPauseAdImage(pauseAdImage: Bitmap): Boolean {
            pendingImage = pauseAdImage
            // Always reports success; the image is only stored and is shown at the next
            // showPauseAd.
            return true
        }

        override suspend fun isPauseAdShowing(): Boolean = visible
    }

    private suspend fun requestVisibility(show: Boolean): Boolean = withContext(Dispatchers.Main) {
        playerOverlayCallbacks.requestOverlayVisibility(overlayId, show).visible
    }
}
