/*
 * Builds a timeline from the stream manifest alone, with no ads. The result is one period holding
 * one container. The container holds a single unannotated content range, and the period, container
 * and range all share the same start and span. It returns null when the manifest has no periods.
 */
package com.ralranex.beam.kmp.player.timelineprovider.streammanifesttimelineprovider

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRanges
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.VastAdData
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifestType
import com.ralranex.beam.kmp.player.timelinemanager.models.isDynamic

internal class StreamManifestTimelineBuilder(
    private val rangeBuilder: TimelineRanges = TimelineRanges(),
) {
    fun buildTimeline(
        streamManifest: StreamManifest,
        streamManifestType: StreamManifestType,
    ): ManifestPeriod? {
        // Callers store this null directly as the timeline state, so a manifest with no periods
        // clears any earlier timeline.
        if (streamManifest.periods.isEmpty()) {
            return null
        }
        // The start comes from the first period, and the length is the manifest's total duration.
        // A first period starting at 10 s with a 60 s total covers 10 to 70 s.
        val startTimeMs = streamManifest.periods.first().startTimeMs
        val totalDurationMs = streamManifest.totalDurationMs
        // The anchor is taken from the manifest. getData always supplies VastAdData.Empty, so this
        // timeline never carries ad data.
        return rangeBuilder.createPeriod(
            startTimeMs = startTimeMs,
            durationMs = totalDurationMs,
            anchorUtcTimeMs = streamManifest.anchorUtcTimeMs,
            isManifestTypeDynamic = streamManifestType.isDynamic,
            getData = { VastAdData.Empty },
            createChildren = {
                addTimeline(this, startTimeMs, totalDurationMs)
            },
        )
    }

    private fun addTimeline(
        timeline: TimelineRanges.PeriodChildList,
        startTimeMs: StreamTime,
        durationMs: Duration,
    ) {
        // The container and its content range share the same bounds, because both receive the same
        // start and duration.
        timeline.addContainer(
            startTimeMs = startTimeMs,
            durationMs = durationMs,
        ) {
            addContent(this, startTimeMs, durationMs)
        }
    }

    private fun addContent(
        container: TimelineRanges.ContainerChildList,
        startTimeMs: StreamTime,
        durationMs: Duration,
    ) {
        container.addAnnotatedRange(
            startTimeMs = startTimeMs,
            durationMs = durationMs,
            annotations = emptyList(),
        )
    }
}
