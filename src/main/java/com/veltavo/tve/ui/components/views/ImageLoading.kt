/*
 * Loads a bitmap from a URL asynchronously.
 */
package com.veltavo.tve.ui.components.views

import android.graphics.BitmapFactory
import android.widget.ImageView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL

/** Loads the image at [url] into the view off the main thread; no URL or a failed load calls [onError]. */
fun ImageView.loadImage(url: String?, onError: () -> Unit = {}) {
    // Null or blank URLs call onError right away, without any network work.
    if (url.isNullOrBlank()) {
        onError()
        return
    }
    // The stream opens and decodes on the io scheduler. An undecodable stream throws, which
    // reaches onError on the main thread.
    Single.fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it) ?: error("not an image: $url") } }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ setImageBitmap(it) }, { onError() })
}
