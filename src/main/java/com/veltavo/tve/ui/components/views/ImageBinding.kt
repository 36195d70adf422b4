package com.veltavo.tve.ui.components.views

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads the image at [url] into this view. */
fun ImageView.bindImage(url: String) {
    Glide.with(this).load(url).into(this)
}
