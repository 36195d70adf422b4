package com.veltavo.adtech.core.coordinator

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.modules.ModuleSource.ModuleFactory
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * This is a factory that will create a coordinator with a given config and list of Ad Module
 * Sources
 */
class CoordinatorFactory(
    private val config: CoordinatorConfig,
    private val adModuleFactories: List<ModuleFactory>
) {
    /**
     * Creates a [CoordinatorOutputs] with the given inputs from a player adapter.
     *
     * @param playerAdapterEvents The events that occur on a player.
     * @param timedMetadata The timed metadata.
     * @param videoMetadataUpdates The metadata updates for the content.
     * @param windowDuration The window duration subject.
     *
     * @return The coordinator with it's outputs.
     */
    fun create(
        playerAdapterEvents: Observable<PlaybackEvent>,
        timedMetadata: Observable<List<TimedMetadata>>,
        videoMetadataUpdates: Observable<VideoMetadata>,
        windowDuration: BehaviorSubject<Duration>
    ): CoordinatorOutputs {
        // A new coordinator is built on every call, while the config and module factories are
        // shared across all of them.
        return SessionCoordinator(
            config,
            playerAdapterEvents,
            timedMetadata,
            videoMetadataUpdates,
            windowDuration,
            adModuleFactories
        )
    }
}
