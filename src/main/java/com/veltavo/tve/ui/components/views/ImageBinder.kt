/*
 * Forwards image loading to the ImageView extension.
 */
package com.veltavo.tve.ui.components.views

import android.widget.ImageView

object ImageBinder {
    /** Loads [url] into [imageView]; without an image the view keeps its placeholder. */
    fun loadImage(imageView: ImageView, url: String?) = imageView.loadImage(url)
}
