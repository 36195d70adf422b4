package com.veltavo.player.timelinemanager

import com.veltavo.player.utils.log.PlayerLogger
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each non-null timeline from the timeline manager to the coordinator; null emissions are
 * logged and dropped.
 */
internal class TimelineCollector(
    private val coordinator: TimelineCoordinator
) : FlowCollector<ManifestPeriod?> {

    override suspend fun emit(value: ManifestPeriod?) {
        collectTimeline(value)
    }

    private suspend fun collectTimeline(manifestPeriod: ManifestPeriod?) {
        PlayerLogger.debug("TimelineManager Timeline: $manifestPeriod")
        manifestPeriod?.let { coordinator.onTimelineEvent(it) }
    }
}
