/*
 * Loads an image URL into this ImageView through Glide. The image passes through two
 * transformations from Glide's bitmap package, then a rounded-corner transformation. Its corner
 * type is chosen by whether the device reports television UI mode.
 */
package com.veltavo.player.ui.overlay.upnext.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.l
import com.bumptech.glide.load.resource.bitmap.y
import com.bumptech.glide.request.RequestOptions
import com.veltavo.player.utils.isTelevision

/**
 * rounding is a dimension resource id. Its value is read in pixels and truncated to Int to give
 * the corner radius.
 */
internal fun ImageView.loadRoundedImage(imageUrl: String, rounding: Int) {
    val cornerType = if (context.isTelevision()) {
        RoundedCornersTransformation.CornerType.ALL
    } else {
        RoundedCornersTransformation.CornerType.LEFT
    }
    // Transformations run in the order passed, so the corner rounding applies to the output of the
    // first two.
    val options = RequestOptions().apply {
        transform(y(),
                l(),
                RoundedCornersTransformation(resources.getDimension(rounding).toInt(), 0, cornerType))
    }
    Glide.with(this)
            .load(imageUrl)
            .apply(options)
            .into(this)
}
