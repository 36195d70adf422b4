/*
 * Holds an image track's id, maximum dimensions, start time and duration.
 */
package com.veltavo.player.tracks

data class ImageTrack(
    var id: String,
    var maxWidth: Int,
    var maxHeight: Int,
    var startTimeMs: Long,
    var durationMs: Long
)
