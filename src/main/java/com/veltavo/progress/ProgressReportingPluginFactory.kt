/*
 * Builds a progress-reporting plugin on each call, each with its own reporter factory around the
 * shared use case. The sampling interval defaults to 60_000 ms, so one sample is taken per minute.
 */
package com.veltavo.progress

import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory

class ProgressReportingPluginFactory(private val progressReportUseCase: ProgressReportUseCase, private val progressReportIntervalMs: Long = 60_000) : PlayerPluginFactory {
    override fun createPlugin(
        eventConsumer: PlayerEventObservables,
        overlayEvents: OverlayEventsProvider
    ): PlayerPlugin {
        return ProgressReportingPlugin(
            ProgressReporter.ProgressReporterFactory(progressReportUseCase),
            eventConsumer,
            progressReportIntervalMs
        )
    }
}
