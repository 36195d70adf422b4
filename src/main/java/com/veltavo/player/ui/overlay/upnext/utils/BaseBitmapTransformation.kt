/*
 * Adapts Glide's Transformation interface to a plain bitmap-in, bitmap-out hook. Subclasses
 * implement transformBitmap. transform checks the requested size, resolves Target.SIZE_ORIGINAL to
 * the source bitmap's own dimensions, calls the hook, and wraps any new bitmap for Glide's bitmap
 * pool.
 */
package com.veltavo.player.ui.overlay.upnext.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.util.Util

internal abstract class BaseBitmapTransformation : Transformation<Bitmap> {

    abstract fun transformBitmap(context: Context, pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap

    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        // Each dimension must be positive or Target.SIZE_ORIGINAL; otherwise this fails before the
        // bitmap is read.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw IllegalArgumentException(
                    "Cannot apply transformation on width: " + outWidth + " or height: " + outHeight +
                            " less than or equal to zero and not Target.SIZE_ORIGINAL"
            )
        }
        val pool = Glide.get(context).bitmapPool
        val toTransform = resource.get()
        // For example, a 640x360 source requested at SIZE_ORIGINAL by 200 reaches transformBitmap
        // as 640 by 200.
        val targetWidth = if (outWidth == Target.SIZE_ORIGINAL) toTransform.width else outWidth
        val targetHeight = if (outHeight == Target.SIZE_ORIGINAL) toTransform.height else outHeight
        val transformed = transformBitmap(context.applicationContext, pool, toTransform, targetWidth, targetHeight)
        // If the hook returns the source bitmap, the incoming resource is returned as is. A new
        // bitmap is wrapped in a BitmapResource tied to the pool, so Glide can recycle it.
        return if (toTransform == transformed) resource else BitmapResource.obtain(transformed, pool)!!
    }

    /**
     * Subclasses call this on the bitmap they draw into, so the output keeps the source's density.
     */
    fun copyDensity(toTransform: Bitmap, canvasBitmap: Bitmap) {
        canvasBitmap.density = toTransform.density
    }
}
