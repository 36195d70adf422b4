package com.veltavo.adtech.pauseads.domain.interactor

import android.graphics.Bitmap

/**
 * Interface contract defining methods to load pause ad creative image.
 */
interface CreativeImageLoader {

    /**
     * Returns null when no bitmap could be produced for the given creative URI.
     */
    suspend fun loadBitmap(creativeUri: String): Bitmap?
}
