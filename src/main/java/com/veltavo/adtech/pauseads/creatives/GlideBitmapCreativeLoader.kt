/*
 * Loads creative images as bitmaps with Glide, blocking on the request inside the IO dispatcher.
 * The request builder comes from an injectable factory, which by default is
 * Glide.with(appContext).asBitmap().
 */
package com.veltavo.adtech.pauseads.creatives

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.veltavo.adtech.pauseads.domain.interactor.CreativeImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GlideBitmapCreativeLoader(
    appContext: Context,
    getGlideBitmapRequestBuilder: () -> RequestBuilder<Bitmap> = DefaultRequestBuilderProvider(
        appContext
    )
) :
    CreativeImageLoader {

    private val requestBuilderProvider: () -> RequestBuilder<Bitmap> = getGlideBitmapRequestBuilder

    /**
     * The builder is created on the first load and reused for every later URL.
     */
    private val requestBuilder: RequestBuilder<Bitmap> by lazy {
        requestBuilderProvider.invoke()
    }

    override suspend fun loadBitmap(url: String): Bitmap {
        return withContext(Dispatchers.IO) {
            // get() blocks until the image is decoded, and a load failure is thrown to the caller.
            requestBuilder.load(url).submit().get()
        }
    }

    private class DefaultRequestBuilderProvider(private val context: Context) :
        () -> RequestBuilder<Bitmap> {
        override fun invoke(): RequestBuilder<Bitmap> = Glide.with(context).asBitmap()
    }
}
