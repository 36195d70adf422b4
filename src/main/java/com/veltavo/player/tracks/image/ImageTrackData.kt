package com.veltavo.player.tracks.image

/**
 * One image (thumbnail) adaptation set of a DASH period: its largest tile size, its place on the
 * content timeline and the representations it can be fetched from.
 */
internal data class ImageTrackData(
    val id: String,
    val maxWidth: Int,
    val maxHeight: Int,
    val startTimeMs: Long,
    val durationMs: Long,
    val representationData: List<ImageRepresentationData>
)
