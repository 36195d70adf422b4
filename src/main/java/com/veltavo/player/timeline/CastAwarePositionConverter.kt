package com.veltavo.player.timeline

import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getPreMainContentDurationMs
import com.veltavo.player.common.models.timeline.Timeline

/**
 * A helper class to convert different adjusted playback positions to stream time (time on the stream timeline where
 * ad breaks are included in the playable duration).
 *
 * It's aware of the current playback mode:
 *
 * ### Cast mode
 * This means that streaming is delegated to the Chromecast device and the position values are
 * in stream time representing the actual timeline without any adjustments to it (i.e. no ads aware time).
 *
 * ### Local mode
 * This means that streaming is handled by the local player and the position values are adjusted to represent
 * the RAW stream timeline (with no ads). To achieve this ad break durations must be added to time values.
 */
internal class CastAwarePositionConverter(
    private val castInteractor: CastInteractor,
    private val playerTimeConverter: PlayerTimeConverter
) {
    /**
     * Converts stream time (i.e. ad-including time) into content time (i.e. timeline aware time)
     * by (in VOD case) subtracting ad break durations.
     *
     * @param positionMs total playback time (in milliseconds) to convert to content time
     * @return With local playback, stream time (in milliseconds) adjusted to represent
     * content time (i.e. ad breaks excluded from the playable duration).
     *
     * Or with cast playback, the given time (in milliseconds) unchanged.
     */
    fun toContentTime(positionMs: Long, timeline: Timeline? = null): Long {
        // While casting, positions are already in the device's stream time, so no ad adjustment is
        // applied.
        return if (!castInteractor.isCasting()) {
            playerTimeConverter.toContentTime(positionMs,  timeline)
        } else {
            positionMs
        }
    }

    /**
     * Converts content time (i.e. timeline aware time) into stream time (i.e. ad-including time)
     * by (in VOD case) adding ad break durations to the playback position.
     *
     * @param positionMs total playback time (in milliseconds) to convert to stream time
     * @return With local playback, content time (in milliseconds) adjusted to include
     * the ad break durations.
     *
     * Or with cast playback, the given time (in milliseconds) unchanged.
     */
    fun toStreamTime(positionMs: Long, timeline: Timeline? = null): Long {
        return if (!castInteractor.isCasting()) {
            playerTimeConverter.toStreamTime(positionMs, timeline)
        } else {
            positionMs
        }
    }

    /**
     * @param streamInfo nullable stream info is required only for the [PlaybackPosition.MainContentRelativePlaybackPosition]
     *
     * @return adjusted (if needed) total playback time (in milliseconds) received from a [PlaybackPosition]
     */
    fun getPositionInStreamTime(
        position: PlaybackPosition,
        timeline: Timeline? = null,
        streamInfo: StreamInfo? = null
    ): Long {
        return when (position) {
            is PlaybackPosition.ContentPlaybackPosition -> {
                // Non-positive positions map to 1 ms instead of being converted, so a start
                // position is never zero or negative.
                if (position.positionMs > 0) {
                    toStreamTime(position.positionMs,  timeline)
                } else {
                    1
                }
            }
            is PlaybackPosition.MainContentRelativePlaybackPosition -> {
                // The offset is relative to where the main content starts, so the pre-main-content
                // duration is added first. E.g. a 20000 ms pre-roll and a 5000 ms offset give
                // 25000 in content time.
                val mainContentPositionMs = streamInfo.getPreMainContentDurationMs() + position.positionMs
                if (mainContentPositionMs > 0) {
                    toStreamTime(mainContentPositionMs,  timeline)
                } else {
                    1
                }
            }
            is PlaybackPosition.ContentStartPosition -> toStreamTime(1,  timeline)
            is PlaybackPosition.StreamStartPosition -> 1
            is PlaybackPosition.StreamPlaybackPosition -> {
                if (position.positionMs > 0) {
                    position.positionMs
                } else {
                    1
                }
            }
            is PlaybackPosition.LiveEdgePosition -> throw IllegalArgumentException("getPositionInStreamTime() is not expected to return live edge position.")
        }
    }
}
