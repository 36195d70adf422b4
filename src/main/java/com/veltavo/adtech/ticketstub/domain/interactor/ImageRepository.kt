/*
 * Suspends to load the image at a creative URI into a Bitmap.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import android.graphics.Bitmap

interface ImageRepository {

    suspend fun loadImage(creativeUri: String): Bitmap
}
