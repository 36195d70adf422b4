package com.veltavo.player.common.models

/**
 * An image of the content (poster, hero...) with its size in pixels.
 */
data class Image(
    val src: String,
    val width: Int,
    val height: Int
)
