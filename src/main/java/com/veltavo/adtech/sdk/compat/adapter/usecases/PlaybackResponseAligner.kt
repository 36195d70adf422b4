/*
 * Shifts the ad timeline of a playback response so it lines up with where playback actually began.
 * adaptPlaybackResponse passes three checks in order: a non-VOD stream, an early preroll, and a
 * first-frame offset of at least 250. Only when all three pass are ad breaks, their ads and
 * chapters moved, and the timeline rebuilt from them.
 */
package com.veltavo.adtech.sdk.compat.adapter.usecases

import com.veltavo.adtech.common.MediaDuration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.models.timeline.buildTimeline
import com.veltavo.adtech.sdk.compat.adapter.PlaybackResponseAdapter
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.StreamMode

internal class PlaybackResponseAligner : PlaybackResponseAdapter {

    private fun shiftAdBreak(adBreak: AdBreak, offset: MediaDuration): AdBreak {
        val ads = adBreak.ads.map { ad ->
            ad.copy(startPosition = ad.startPosition + offset)
        }

        // The break's own start and every ad start move by the same offset, so ads keep their
        // relative places inside the break.
        return adBreak.copy(ads = ads, startPosition = adBreak.startPosition + offset)
    }

    private fun shiftAd(chapter: Chapter, offset: MediaDuration): Chapter {
        return chapter.copy(position = chapter.position + offset)
    }

    private fun PlaybackTimeline.hasEarlyFirstAdBreak(): Boolean {
        val firstAdBreak = adBreaks.firstOrNull()
        // With no ad breaks the type is null, so the check is false and the response passes
        // through unchanged.
        return firstAdBreak?.type == AdBreak.AdBreakType.PREROLL &&
                firstAdBreak.startPosition < MediaPosition(250L)
    }

    // For non-VOD streams whose first rendered frame lies past the start, ad breaks and
    // chapters are moved by that first playhead offset.
    override fun adaptPlaybackResponse(
        rawPlaybackResponse: PlaybackTimeline,
        firstFrameRenderEvent: PlayerEvent.StreamInfoEvent
    ): PlaybackTimeline {
        if (firstFrameRenderEvent.streamInfo.streamMode == StreamMode.Vod) {
            return rawPlaybackResponse
        }

        if (!rawPlaybackResponse.hasEarlyFirstAdBreak()) {
            return rawPlaybackResponse
        }

        val firstPlayheadValue = MediaPosition(firstFrameRenderEvent.playhead.streamPlayheadMs)
        // Example: a first playhead of 4000 gives an offset of 4000, so a preroll at 0 moves to
        // 4000. A playhead of 120 is under 250 and leaves the response as it is.
        val offset = firstPlayheadValue.durationSince(MediaPosition(0L))
        if (offset < MediaDuration(250L)) {
            return rawPlaybackResponse
        }

        val adBreaks = rawPlaybackResponse.adBreaks.map { shiftAdBreak(it, offset) }
        val chapters = rawPlaybackResponse.chapters.map { shiftAd(it, offset) }

        // The timeline is rebuilt from the shifted breaks so it stays consistent with adBreaks.
        return rawPlaybackResponse.copy(
            timeline = buildTimeline(adBreaks),
            adBreaks = adBreaks,
            chapters = chapters
        )
    }

}
