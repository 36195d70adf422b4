package com.ralranex.beam.kmp.player.timelineprovider

import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/**
 * Defines a factory responsible for creating a [TimelineStateSource] instance
 * appropriate for the given stream source.
 */
interface TimelineProviderFactory {

    /**
     * Creates a [TimelineStateSource] that provides timeline data for the current stream.
     *
     * @param streamMetadata Metadata identifying the stream provider, manifest type, and any provider-specific extras.
     * @param manifestUpdates Source of updated stream manifests used to maintain timeline state.
     * @param timedMetadataUpdates Source of timed metadata updates.
     * @param streamScope The coroutine scope used for managing timeline subscriptions and coroutines.
     */
    fun createTimelineProvider(
        streamMetadata: StreamMetadata,
        manifestUpdates: SharedFlow<StreamManifest>,
        timedMetadataUpdates: SharedFlow<List<Any>>,
        streamScope: CoroutineScope,
    ): TimelineStateSource
}
