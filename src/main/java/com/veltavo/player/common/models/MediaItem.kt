package com.veltavo.player.common.models

/**
 * Content resolved for playback: the metadata the app asked to load and the [Playable] the
 * playback-info resolver returned for it.
 */
data class MediaItem(
    val metadata: ContentMetadata,
    val playable: Playable
)
