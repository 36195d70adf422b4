/*
 * Rebuilds a manifest period so each content container is split into chapters and promos following
 * the video periods that lie inside it. buildTimeline copies the period's attributes and walks its
 * children: ad breaks and unknown ranges are copied, while content containers go through
 * buildContent and fillChapters. fillChapters walks the sorted periods with a cursor, emitting gap
 * chapters, promo ranges and main chapters. Chapters collect annotations from all periods via
 * collectAnnotations, promos take their own period's annotations, and toTimelineEvents turns
 * annotations into Skip and UpNext events.
 */
package com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.timelinegenerator

import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.toStreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.ContainerRange
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.Skip
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRanges
import com.ralranex.beam.kmp.player.common.models.timeline.UnknownRange
import com.ralranex.beam.kmp.player.common.models.timeline.UpNext
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoAnnotation
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoAnnotation.AnnotationType
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoPeriod
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoPeriod.VideoPeriodType
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.extensions.durationMs
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.extensions.isBetween
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.extensions.overlaps

class VideoContentTimelineMerger(private val rangeBuilder: TimelineRanges = TimelineRanges()) {

    /**
     * Splits [receivedContent] into promos and chapters along the overlapping video periods,
     * filling the gaps between them with chapters.
     */
    private fun TimelineRanges.ContainerChildList.fillChapters(
        receivedTimeline: ManifestPeriod,
        receivedContent: ContainerRange,
        videoPeriods: List<VideoPeriod>
    ) {
        // Only periods lying wholly within the container take part; sorting by start lets the
        // cursor below advance in order.
        val periods = videoPeriods.filter {
            it.overlaps(receivedContent)
        }.sortedWith(StartTimeComparator())
        // Cursor marking where the last emitted range ended, in stream time; each gap between it
        // and the next period start becomes a chapter.
        var previousContentEndTimeMs = receivedContent.startTimeMs

        for (period in periods) {
            var periodTime: StreamTime = period.startTimeMs.toStreamTime(receivedTimeline)
            // A period starting before the container is clamped to the container start, so no
            // range begins outside it.
            if (periodTime < receivedContent.startTimeMs) {
                periodTime = receivedContent.startTimeMs
            }

            if (periodTime > previousContentEndTimeMs) {
                addChapter(
                    receivedTimeline,
                    videoPeriods,
                    previousContentEndTimeMs,
                    periodTime
                )
            }
            // Periods of other types add no range but still move the cursor, leaving their span
            // uncovered.
            if (period.type == VideoPeriodType.PROMO) {
                addPromo(
                    receivedTimeline,
                    period,
                    periodTime,
                    periodTime + period.durationMs
                )
            } else if (period.type == VideoPeriodType.MAIN) {
                addChapter(
                    receivedTimeline,
                    videoPeriods,
                    chapterStartTimeMs = periodTime,
                    chapterEndTimeMs = periodTime + period.durationMs
                )
            }
            // Example in stream times: container 0–100000, MAIN at 20000 lasting 30000 and PROMO
            // at 60000 lasting 10000 give chapters 0–20000, 20000–50000 and 50000–60000, promo
            // 60000–70000, and, after the loop, chapter 70000–100000.
            previousContentEndTimeMs = periodTime + period.durationMs
        }

        // Closes the container with a trailing chapter when the last period ends before it; with
        // no periods the whole container becomes one chapter.
        if (previousContentEndTimeMs < receivedContent.endTimeMs) {
            addChapter(
                receivedTimeline,
                videoPeriods,
                previousContentEndTimeMs,
                receivedContent.endTimeMs
            )
        }
    }

    /**
     * Annotations are gathered from every video period, not just the one behind the chapter,
     * keeping those whose span fits inside the chapter.
     */
    private fun TimelineRanges.ContainerChildList.addChapter(
        receivedTimeline: ManifestPeriod,
        videoPeriods: List<VideoPeriod>,
        chapterStartTimeMs: StreamTime,
        chapterEndTimeMs: StreamTime
    ) {
        addAnnotatedRange(
            startTimeMs = chapterStartTimeMs,
            durationMs = chapterEndTimeMs - chapterStartTimeMs,
            annotations = collectAnnotations(
                receivedTimeline = receivedTimeline,
                newRangeStartTimeMs = chapterStartTimeMs,
                newRangeEndTimeMs = chapterEndTimeMs,
                videoPeriods = videoPeriods,
            )
        )
    }

    private fun TimelineRanges.PeriodChildList.buildContent(
        receivedTimeline: ManifestPeriod,
        receivedContent: ContainerRange,
        videoPeriods: List<VideoPeriod>
    ) {
        // The new container keeps the received container's start and duration; only its children
        // are rebuilt.
        addContainer(
            startTimeMs = receivedContent.startTimeMs,
            durationMs = receivedContent.durationMs
        ) {
            fillChapters(receivedTimeline, receivedContent, videoPeriods)
        }
    }

    /**
     * Filters each period's annotations with isBetween, which converts the stream-time bounds back
     * into content time, then maps the survivors to timeline events.
     */
    private fun collectAnnotations(
        receivedTimeline: ManifestPeriod,
        newRangeStartTimeMs: StreamTime,
        newRangeEndTimeMs: StreamTime,
        videoPeriods: List<VideoPeriod>,
    ): List<Any> {
        val videoAnnotationsInRange = mutableListOf<VideoAnnotation>()

        videoPeriods.forEach { period ->
            videoAnnotationsInRange.addAll(
                period.annotations.filter {
                    it.isBetween(
                        timeline = receivedTimeline,
                        rangeStartTimeMs = newRangeStartTimeMs,
                        rangeEndTimeMs = newRangeEndTimeMs,
                    )
                }
            )
        }

        return toTimelineEvents(
            receivedTimeline = receivedTimeline,
            rangeStartTimeMs = newRangeStartTimeMs,
            rangeEndTimeMs = newRangeEndTimeMs,
            videoAnnotationsInRange = videoAnnotationsInRange
        )
    }

    private fun toTimelineEvents(
        receivedTimeline: ManifestPeriod,
        rangeStartTimeMs: StreamTime,
        rangeEndTimeMs: StreamTime,
        videoAnnotationsInRange: List<VideoAnnotation>
    ): MutableList<Any> {
        return videoAnnotationsInRange.map {
            // Start is converted to stream time and raised to the range start if earlier; the
            // duration stays the annotation's own end minus start, so a clamped event keeps its
            // full length.
            var streamTime: StreamTime = it.startTimeMs.toStreamTime(receivedTimeline)
            if (streamTime < rangeStartTimeMs) {
                streamTime = rangeStartTimeMs
            }

            when (it.type) {
                AnnotationType.SKIP -> Skip(

                    startTimeMs = streamTime,
                    durationMs = it.durationMs(),
                    label = it.primaryType,
                    secondaryType = it.secondaryType
                )
                AnnotationType.UP_NEXT -> UpNext(
                    startTimeMs = streamTime,
                    durationMs = it.durationMs(),
                    label = it.primaryType,
                    secondaryType = it.secondaryType
                )
            }
        }.toMutableList()
    }

    /**
     * Returns the received timeline itself when there are no video periods, and null when no
     * timeline was received.
     */
    fun buildTimeline(
        videoPeriods: List<VideoPeriod>,
        receivedTimeline: ManifestPeriod?,
    ): ManifestPeriod? {
        if (videoPeriods.isEmpty()) {
            return receivedTimeline
        }
        return receivedTimeline?.let {
            rangeBuilder.createPeriod(
                startTimeMs = it.startTimeMs,
                durationMs = it.durationMs,
                anchorUtcTimeMs = it.anchorUtcTimeMs,
                isManifestTypeDynamic = it.isManifestTypeDynamic,
                getData = it.getData
            ) {
                // Children are handled in their original order; children of any other type are not
                // carried into the rebuilt period.
                it.children.forEach { child ->
                    when (child) {
                        is AdBreak -> addAdBreakCopy(child)
                        is ContainerRange -> buildContent(it, child, videoPeriods)
                        is UnknownRange -> addUnknownRangeCopy(child)
                        else -> {}
                    }
                }
            }
        }
    }

    private fun TimelineRanges.ContainerChildList.addPromo(
        receivedTimeline: ManifestPeriod,
        period: VideoPeriod,
        promoStartTimeMs: StreamTime,
        promoEndTimeMs: StreamTime
    ) {
        // Annotations here come from the promo's own period without a range filter, each clamped
        // to the promo start by toTimelineEvents.
        addMarkedRange(
            startTimeMs = promoStartTimeMs,
            durationMs = promoEndTimeMs - promoStartTimeMs,
            annotations = toTimelineEvents(
                receivedTimeline = receivedTimeline,
                rangeStartTimeMs = promoStartTimeMs,
                rangeEndTimeMs = promoEndTimeMs,
                videoAnnotationsInRange = period.annotations
            )
        )
    }


    /**
     * Orders periods by ascending start time; sortedWith is stable, so periods with equal starts
     * keep their input order.
     */
    private class StartTimeComparator : Comparator<VideoPeriod> {
        override fun compare(first: VideoPeriod, second: VideoPeriod): Int {
            return compareValues(first.startTimeMs, second.startTimeMs)
        }
    }
}
