/*
 * Pause-ad view inflated from its own layout by create; setBitmap shows an image and clearBitmap
 * hides it again.
 */
package com.veltavo.adtech.sdk.pauseads.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.veltavo.dlfgo.R

/**
 * The pause ad overlay: one image over the paused video, shown while it holds a creative.
 */
class PauseAdsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val imageView: ImageView
        get() = findViewById(R.id.pause_ads_image_view)

    fun setBitmap(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
        imageView.visibility = View.VISIBLE
    }

    fun clearBitmap() {
        imageView.setImageDrawable(null)
        // INVISIBLE rather than GONE, so the image keeps its space in the layout.
        imageView.visibility = View.INVISIBLE
    }

    companion object {
        /**
         * The cast holds only when the layout's root is a PauseAdsView; no parent is given, so the
         * view comes back unattached.
         */
        fun create(context: Context): PauseAdsView =
            LayoutInflater.from(context).inflate(R.layout.pause_ads_view, null, false) as PauseAdsView
    }
}
