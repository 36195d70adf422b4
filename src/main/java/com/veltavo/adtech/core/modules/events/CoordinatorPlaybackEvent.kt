/*
 * Adapts the coordinator's data for one event to PlaybackPosition. The stream position passes
 * straight through, the content position comes from the bounds, and the durations are derived from
 * the totals played so far.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.PositionBounds

/**
 * The coordinator's view of one player event: the stream position, the content position (the
 * stream position less the ad time before it), and the ad and stream time played so far.
 *
 * @property adTime ad time played in the session so far
 * @property contentTime stream time (ads included) played in the session so far
 */
data class CoordinatorPlaybackEvent(
    val position: MediaPosition,
    val positionBounds: PositionBounds,
    val adTime: Duration,
    val contentTime: Duration,
    val lastTimestampMillis: Long
) : PlaybackPosition {
    override val streamPosition: MediaPosition
        get() = position
    override val contentPosition: MediaPosition
        get() = positionBounds.contentPosition
    override val streamDuration: Duration
        get() = contentTime
    /**
     * Content played is all stream time less ad time: 90s played with 30s of ads gives 60s.
     */
    override val contentDuration: Duration
        get() = contentTime - adTime
    /**
     * The raw millisecond timestamp is wrapped as a new Duration on every read.
     */
    override val timestamp: Duration
        get() = Duration(lastTimestampMillis)
}
