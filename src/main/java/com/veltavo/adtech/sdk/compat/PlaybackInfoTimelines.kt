package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.player.common.models.Playable

/**
 * Holder for all data required by [StreamStartupEventsUseCase].
 *
 * @param playable Fully resolved content metadata for the stream.
 * @param primaryTimeline Timeline of the current stream.
 * @param fallbackTimeline Timeline of the fallback stream.
 */
internal data class PlaybackInfoTimelines(
    val playable: Playable?,
    val primaryTimeline: PlaybackTimeline?,
    val fallbackTimeline: PlaybackTimeline?,
)
