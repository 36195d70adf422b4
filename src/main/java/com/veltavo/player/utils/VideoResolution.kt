/*
 * Four singleton steps of fixed width and height, from 256x144 up to 854x480, so callers can
 * compare and pick caps as plain objects.
 */
package com.veltavo.player.utils

/**
 * Video size caps the track selector can be restricted to, from the lowest step up to SD
 * ([HighQuality]), used by the recoveries that lower the resolution step by step.
 */
sealed class VideoResolution(val width: Int, val height: Int) {
    object LowestQuality : VideoResolution(256, 144)
    object LowQuality : VideoResolution(426, 240)
    object MediumQuality : VideoResolution(640, 360)
    object HighQuality : VideoResolution(854, 480)

    /**
     * Prints the cap as width x height; for example, MediumQuality prints 640x360.
     */
    override fun toString(): String = "${width}x$height"
}
