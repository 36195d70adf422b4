package com.veltavo.adtech.sdk.gemius

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.extensions.toNonBlankString
import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.gemius.Playhead
import com.veltavo.adtech.gemius.StreamForm
import com.veltavo.adtech.sdk.playerservices.flattenRanges
import com.veltavo.adtech.sdk.playerservices.supportsCapability
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.Timeline

/**
 * Subtracts time spent on ad breaks from a [MediaPosition]. Walks the timeline's ad breaks until the
 * first one starting at or after the position, and removes only the portion of each ad break that
 * falls before the given position.
 *
 * @receiver The player's current media position.
 * @param timeline The current timeline containing ad break entries.
 * @return A [MediaPosition] representing only content watched, with ad time subtracted.
 */
internal fun MediaPosition.playheadExcludingAds(timeline: Timeline): MediaPosition {
    // Example: ad breaks at 10s (30s long) and 100s (20s long) with position 50s give 30s of ads
    // and return 20s.
    var totalAdDuration = Duration(0L)
    for (adBreak in timeline.adBreaks) {
        val adBreakStart = MediaPosition(adBreak.startTime)
        // Stops at the first break starting at or after the position, which relies on adBreaks
        // being ordered by start time.
        if (this <= adBreakStart) break

        var adDuration = Duration(adBreak.duration)
        // Inside a break, only the part already played counts; at 25s in a break starting at 10s
        // that is 15s.
        if (this <= adBreakStart + adDuration) {
            adDuration = this - adBreakStart
        }
        totalAdDuration += adDuration
    }
    return this - totalAdDuration
}

/**
 * Calculates the total duration of all chapters in the timeline. Flattens the range tree and sums
 * only [Chapter] durations, so ads and other range types are excluded.
 */
internal val Timeline.totalContentDuration: Duration
    get() = Duration(
        flattenRanges()
            .filterIsInstance<Chapter>()
            .sumOf { it.duration }
    )

/**
 * Extracts the Gemius PROGRAM_ID from [ContentMetadata.extras]. Normalizes blank strings to null.
 */
internal val ContentMetadata.analyticsId: String?
    get() = extras?.let { it["PROGRAM_ID"].toNonBlankString().toNonBlankString() }

/**
 * Extracts the CHANNEL_NAME from [ContentMetadata.extras]. Normalizes blank strings to null.
 */
internal val ContentMetadata.channelName: String?
    get() = extras?.let { it["CHANNEL_NAME"].toNonBlankString() }

/**
 * True only when the stream does not support the GEMIUS capability, because of the negation.
 */
val StreamInfo.isGemiusEnabled: Boolean
    get() = !supportsCapability(AdCapability.GEMIUS)

/**
 * Maps a [StreamMode] to a Gemius [StreamForm]. [StreamMode.StartOverOnNow] and
 * [StreamMode.StartOverLive] (a channel's transmission watched from its start) both map to
 * [StreamForm.LIVE].
 */
internal val StreamMode.streamType: StreamForm
    get() = when (this) {
        // The when has no else branch, so adding a StreamMode value stops this from compiling
        // until it is mapped here.
        StreamMode.Vod -> StreamForm.VOD
        StreamMode.Channel -> StreamForm.LIVE
        StreamMode.StartOverOnNow, StreamMode.StartOverLive -> StreamForm.LIVE
    }

/**
 * Creates a Gemius [Playhead] from [PlayheadData] using program date time (its wall clock) for
 * both positions.
 */
internal val PlayheadData.pdtRange: Playhead
    get() = Playhead(MediaPosition(wallClock), MediaPosition(wallClock))

/**
 * Creates a Gemius [Playhead] from [PlayheadData] using the stream playhead and the content
 * playhead.
 */
internal val PlayheadData.playheadRange: Playhead
    get() = Playhead(MediaPosition(streamPlayheadMs), MediaPosition(contentPlayheadMs))
