package com.veltavo.player.timelinemanager

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands every timeline the timeline manager emits to the coordinator; the empty state (null)
 * before the first timeline is skipped.
 */
internal class TimelineCollector(
    private val coordinator: TimelineCoordinator
) : FlowCollector<ManifestPeriod?> {
    override suspend fun emit(value: ManifestPeriod?) {
        value?.let { coordinator.onTimelineEvent(it) }
    }
}
