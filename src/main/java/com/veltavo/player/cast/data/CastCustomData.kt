package com.veltavo.player.cast.data

/**
 * The content part of the custom data sent with each load: ids and the viewer's preferred tracks.
 * Null values are left out of the JSON.
 */
data class CastCustomData(
    val collectionId: String?,
    val programId: String?,
    val preferredAudioLanguage: String?,
    val preferredTextLanguage: String?,
    val preferredAudioRole: String?,
    val preferredTextRole: String?
)
