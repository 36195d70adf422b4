/*
 * Two scaling choices for fitting the video frame into its view.
 */
package com.veltavo.player.common.core

/**
 * How the video fills the player view: whole frame inside the view, or the view filled and the
 * frame cropped.
 */
enum class ResizeMode {
    RESIZE_TO_FIT,
    RESIZE_TO_FILL
}
