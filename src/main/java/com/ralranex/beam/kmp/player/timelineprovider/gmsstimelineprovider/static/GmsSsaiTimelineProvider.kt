package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelineprovider.TimelineProvider
import com.ralranex.beam.kmp.player.timelineprovider.TimelineStateSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Implementation of [TimelineStateSource] that forwards manifest and timed metadata updates
 * to the given timeline generator and exposes the timeline state it generates.
 */
internal class GmsSsaiTimelineProvider(
    private val manifestUpdates: SharedFlow<StreamManifest>,
    private val timedMetadataUpdates: SharedFlow<List<Any>>,
    private val streamScope: CoroutineScope,
    private val timelineGenerator: TimelineProvider,
) : TimelineStateSource {

    /**
     * Starts as null until the generator emits its first timeline.
     */
    override val timelineState = MutableStateFlow<ManifestPeriod?>(null)

    init {
        // Collectors are launched before load() so that a launched collector is already in place
        // when the generator starts its feeds.
        launchCollectors()
        timelineGenerator.load()
    }

    // Launches any data collectors required for data types that can be used to update the state of the timeline.
    private fun launchCollectors() {
        // All three collectors are children of one coroutine in streamScope, so cancelling that
        // scope stops forwarding and state mirroring together.
        streamScope.launch {
            launch {
                manifestUpdates.collect {
                    forwardManifest(it)
                }
            }
            launch {
                timedMetadataUpdates.collect {
                    forwardTimedMetadata(it)
                }
            }
            // Mirrors the generator's state into this provider's own StateFlow; values are not
            // transformed, and repeated equal values are merged by StateFlow.
            launch {
                timelineGenerator.timelineState.collect {
                    timelineState.value = it
                }
            }
        }
    }

    private fun forwardManifest(manifest: StreamManifest) {
        timelineGenerator.applyManifest(manifest)
    }

    private fun forwardTimedMetadata(timedMetadata: List<Any>) {
        timelineGenerator.applyTimedMetadata(timedMetadata)
    }
}
