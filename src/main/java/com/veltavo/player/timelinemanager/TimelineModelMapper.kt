/*
 * Converts the periods and timed markers in StreamInfo into the VideoPeriod and VideoAnnotation
 * models used by the timeline provider. mapPeriods goes through each period, drops any whose type
 * is neither "main" nor "promo", and attaches the markers that lie wholly inside that period.
 * Markers other than SKIP and END_CREDITS are dropped, and END_CREDITS is mapped to UP_NEXT.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.common.models.AnnotationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.TimedVideoMarker
import com.ralranex.beam.kmp.player.common.core.ContentTime
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoAnnotation
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoPeriod

internal fun StreamInfo.mapPeriods(): List<VideoPeriod> {
    // Null periods give an empty list. Each period is checked against the whole marker list, so a
    // marker inside two periods appears under both.
    return periods?.mapNotNull { period ->
        val periodType = mapPeriodType(period) ?: return@mapNotNull null
        VideoPeriod(
            periodType,
            ContentTime(period.start),
            Duration(period.duration),
            mapVideoMarkers(videoMarkers, period)
        )
    } ?: emptyList()
}

private fun mapPeriodType(period: StreamInfo.Period) = when (period.type) {
    "main" -> VideoPeriod.VideoPeriodType.MAIN
    "promo" -> VideoPeriod.VideoPeriodType.PROMO
    else -> null
}

private fun mapAnnotationType(timedVideoMarker: TimedVideoMarker) = when (timedVideoMarker.type) {
    AnnotationType.SKIP -> VideoAnnotation.AnnotationType.SKIP
    AnnotationType.END_CREDITS -> VideoAnnotation.AnnotationType.UP_NEXT
    else -> null
}

private fun mapVideoMarkers(
    videoMarkers: List<TimedVideoMarker>?,
    period: StreamInfo.Period
): List<VideoAnnotation> {
    // Both bounds are inclusive. For a period starting at 1000 with duration 500, a marker from
    // 1200 to 1500 is kept, but a marker ending at 1501 is dropped even though it starts inside
    // the period.
    val periodEnd = period.start + period.duration
    return videoMarkers
        ?.filter { period.start <= it.startTimestamp && it.startTimestamp <= periodEnd }
        ?.filter { period.start <= it.endTimestamp && it.endTimestamp <= periodEnd }
        ?.mapNotNull { videoMarker ->
            val videoAnnotationType =
                mapAnnotationType(videoMarker) ?: return@mapNotNull null
            VideoAnnotation(
                videoAnnotationType,
                ContentTime(videoMarker.startTimestamp),
                ContentTime(videoMarker.endTimestamp),
                videoMarker.label,
                videoMarker.secondaryType ?: ""
            )
        } ?: emptyList()
}
