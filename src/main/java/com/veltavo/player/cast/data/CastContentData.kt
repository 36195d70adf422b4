/*
 * Bundles everything one receiver load needs; the nullable ids, languages and roles may be absent,
 * and streamType separates buffered content from live content.
 */
package com.veltavo.player.cast.data

/**
 * What the sender asks the receiver to load.
 */
data class CastContentData(
    val contentId: String,
    val contentUrl: String,
    val streamType: StreamType,
    val metadata: Metadata?,
    val durationMs: Long,
    val mimeType: String,
    val collectionId: String?,
    val programId: String?,
    val defaultAudioLanguage: String?,
    val defaultTextLanguage: String?,
    val defaultAudioRole: String?,
    val defaultTextRole: String?
) {
    sealed class StreamType {
        object Buffered : StreamType()
        object Live : StreamType()
    }

    /**
     * startPositionMs is null when no start position is given; each image carries its size in
     * pixels.
     */
    data class Metadata(
        val title: String?,
        val subtitle: String?,
        val images: List<Image>,
        val startPositionMs: Long?
    ) {
        data class Image(val src: String, val width: Int, val height: Int)
    }
}
