/*
 * Converts an ad-tech Timeline2 into the player's range-based Timeline. Content chapters come from
 * the timeline itself when it is a SegmentedTimeline; otherwise they are derived from the gaps
 * between ad breaks. Chapters and ad breaks that hold ads are merged and ordered by start window.
 * They are then emitted through a RangeBuilder block, and each regular linear ad is numbered
 * within its own break.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.models.ads.isPreroll
import com.veltavo.adtech.core.models.timeline.SegmentedTimeline
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.sdk.compat.services.PlaybackRange.AdBreakRange
import com.veltavo.adtech.sdk.compat.services.PlaybackRange.ChapterRange
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.timeline.RangeBuilder
import com.veltavo.player.common.models.timeline.Timeline

/**
 * Runs the given block against a new RangeBuilder and returns the Timeline the block produces.
 */
fun buildTimeline(build: RangeBuilder.() -> Timeline): Timeline {
    return RangeBuilder().run(build)
}

/**
 * Derives content chapters from the spans between ad breaks, which only works if adBreaks are in
 * start order. For example, a break at 0 s lasting 30 s and a break at 600 s lasting 60 s give a
 * chapter from 30 s to 600 s (570 s) and a trailing chapter from 660 s.
 */
private fun Timeline2.buildSegments(): List<Chapter> = mutableListOf<Chapter>().also { segments ->
    var lastPosition = MediaPosition(0)

    adBreaks.forEach { adBreak ->
        val position = adBreak.startPosition.plus(adBreak.duration)

        // A break at position zero adds no chapter before it, but its end position still becomes
        // the start of the next chapter.
        if (adBreak.startPosition > MediaPosition(0)) {
            val duration = adBreak.startPosition.durationSince(lastPosition)
            segments.add(Chapter(lastPosition, duration))
        }

        lastPosition = position
    }

    // 48 hours
    segments.add(Chapter(lastPosition, Duration(172_800_000)))
}.filter { it.duration != Duration(0) }
    .toList()

fun Timeline2.toTimeline(usePrerollStart: Boolean): Timeline = buildTimeline {
    val segments = if (this@toTimeline is SegmentedTimeline)
        segments()
    else this@toTimeline.buildSegments()

    // startAt is the stream start only when the flag is set and a preroll break exists; in every
    // other case it stays null.
    val startAt = if (usePrerollStart) {
        if (adBreaks.any(AdBreak::isPreroll))
            PlaybackPosition.StreamStartPosition
        else null
    } else {
        null
    }

    val idPrefix = "unknown"

    val allRanges = mutableListOf<PlaybackRange>().also {
        // Breaks with no ads are dropped, so they produce no range in the timeline.
        it += adBreaks.filter {
            it.ads.isNotEmpty()
        }.map {
            AdBreakRange(it)
        }

        it += segments.map {
            ChapterRange(it)
        }
    }.sortedBy { it.window }

    var adCount = 0

    // The total length is the sum of all range durations, so a derived trailing chapter adds its
    // full fixed length.
    val totalDuration = allRanges.sumOf { it.duration.millis }

    timeline(idPrefix, 0, totalDuration, {
        toTimelineData()
    }, startAt) {
        allRanges.forEach { range ->
            when (range) {
                is AdBreakRange -> {
                    adBreak(
                        idPrefix,
                        range.window.millis,
                        range.duration.millis,
                        {
                            range.adBreak.toAdBreakData()
                        },
                    ) {
                        range.adBreak.ads.forEach { ad ->
                            if (ad.type == LinearAd.AdType.KIDS_BUMPER) {
                                // Kids bumpers leave adCount unchanged, so the next regular ad
                                // keeps the number it would have had.
                                linearAd(
                                    idPrefix,
                                    ad.window.millis,
                                    ad.duration.millis,
                                    -1, // bumpers get no ad index
                                    {
                                        ad.toLinearAdData()
                                    },
                                )
                            } else {
                                linearAd(
                                    idPrefix,
                                    ad.window.millis,
                                    ad.duration.millis,
                                    adCount,
                                    {
                                        ad.toLinearAdData()
                                    },
                                )
                                // In each break the first regular ad gets index 0, the next gets
                                // 1, and so on.
                                adCount++
                            }
                        }
                    }
                }

                is ChapterRange -> {
                    // Chapters carry no data block, only their start and duration in milliseconds.
                    chapter(idPrefix, range.window.millis, range.duration.millis)
                }
            }
            // ad index restarts after every range
            adCount = 0
        }
    }
}
