package com.veltavo.adtech.pauseads.domain.interactor

import android.graphics.Bitmap

internal interface PauseAdUiAdapter {
    /**
     * Shows the view that places the PauseAd.
     */
    suspend fun showPauseAd()

    /**
     * Hides the view that places the PauseAd.
     */
    suspend fun hidePauseAd()

    /**
     * @param pauseAdImage Image to be rendered
     *
     * @return true if the image was rendered successfully
     */
    suspend fun renderPauseAdImage(pauseAdImage: Bitmap): Boolean

    /**
     * Reports whether the pause ad view is currently visible.
     */
    suspend fun isPauseAdShowing(): Boolean
}
