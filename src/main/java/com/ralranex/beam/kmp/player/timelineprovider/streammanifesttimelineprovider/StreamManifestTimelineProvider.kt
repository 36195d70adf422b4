/*
 * Keeps a manifest-based timeline up to date. It collects manifest updates in the stream's
 * coroutine scope and rebuilds the whole period for each update. Collection starts as soon as the
 * object is constructed. Each manifest replaces the previous period, or clears it when the
 * manifest has no periods. A second collector takes timed-metadata updates from their own flow.
 */
package com.ralranex.beam.kmp.player.timelineprovider.streammanifesttimelineprovider

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.timelineprovider.TimelineStateSource
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifestType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class StreamManifestTimelineProvider(
    private val manifestUpdates: SharedFlow<StreamManifest>,
    private val timedMetadataUpdates: SharedFlow<List<Any>>,
    private val streamScope: CoroutineScope,
    private val streamManifestType: StreamManifestType,
    private val streamManifestTimelineBuilder: StreamManifestTimelineBuilder = StreamManifestTimelineBuilder(),

    ) : TimelineStateSource {
    private val timelineFlow = MutableStateFlow<ManifestPeriod?>(null)

    override val timelineState: MutableStateFlow<ManifestPeriod?>
        get() = timelineFlow

    /**
     * Collectors start during construction, so streamScope must already be active. Manifests
     * emitted before this point are not replayed unless the SharedFlow itself replays them.
     */
    init {
        launchCollectors()
    }

    private fun launchCollectors() {
        // Each flow is collected in its own child coroutine, so neither collector blocks the
        // other. Collecting a SharedFlow never completes on its own, so both run until streamScope
        // is cancelled.
        streamScope.launch {
            launch {
                manifestUpdates.collect { manifest ->
                    updateTimeline(manifest)
                }
            }

            launch {
                timedMetadataUpdates.collect { timedMetadata ->
                    handleTimedMetadata(timedMetadata)
                }
            }
        }
    }

    /**
     * There is no diffing here. Every manifest triggers a full rebuild, and the result is written
     * even when it is null.
     */
    private fun updateTimeline(manifest: StreamManifest) {
        val timeline = streamManifestTimelineBuilder.buildTimeline(manifest, streamManifestType)
        timelineState.value = timeline
    }

    private fun handleTimedMetadata(timedMetadata: List<Any>) {
        TODO("To be filled on TLM Live Stream integration")
    }
}
