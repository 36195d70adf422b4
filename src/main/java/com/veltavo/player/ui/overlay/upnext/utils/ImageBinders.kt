/*
 * Loads up next images with Glide at a fixed height; Target.SIZE_ORIGINAL as the width keeps the
 * image's own width in the request.
 */
package com.veltavo.player.ui.overlay.upnext.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target

/** Loads the up next card's images. */
internal object ImageBinder {
    /** Loads [imageUrl] into [imageView] at [height] pixels, keeping its width to the image's ratio. */
    fun loadImage(imageView: ImageView, imageUrl: String, height: Int) {
        Glide.with(imageView)
            .load(imageUrl)
            .override(Target.SIZE_ORIGINAL, height)
            .into(imageView)
    }
}
