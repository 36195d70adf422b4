/*
 * Loads a creative image from a URL into a Bitmap with Glide, blocking an IO-dispatcher thread
 * until the load finishes.
 */
package com.veltavo.adtech.ticketstub.creatives

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.veltavo.adtech.ticketstub.domain.interactor.ImageRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GlideBitmapCreativeLoader(
    appContext: Context,
    private val getGlideBitmapRequestBuilder: () -> RequestBuilder<Bitmap> = { Glide.with(appContext).asBitmap() }
) : ImageRepository {

    // lazy defers building the Glide request builder until the first load, then reuses it for
    // every later load.
    private val requestBuilder: RequestBuilder<Bitmap> by lazy {
        getGlideBitmapRequestBuilder()
    }

    override suspend fun loadImage(url: String): Bitmap = withContext(Dispatchers.IO) {
        // get() blocks until Glide finishes and throws if the load fails, so failures reach the
        // suspending caller as exceptions.
        requestBuilder.load(url).submit().get()
    }
}
