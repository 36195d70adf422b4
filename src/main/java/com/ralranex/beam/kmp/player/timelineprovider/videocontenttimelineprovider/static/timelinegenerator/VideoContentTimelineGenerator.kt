/*
 * Wraps another timeline provider and republishes each timeline it emits after merging in the
 * video periods found in the stream metadata. Manifest and timed metadata calls go straight to the
 * wrapped provider. load first launches a collector on the stream scope and then loads the wrapped
 * provider. Every value the wrapped provider's timelineState emits passes through that collector,
 * which runs the merger and stores the result in the state flow exposed here.
 */
package com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.timelinegenerator

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamMetadata
import com.ralranex.beam.kmp.player.timelineprovider.TimelineProvider
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoPeriod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Decorates the timeline received from [timelineGenerator] with the chapters, promos
 * and markers of the stream's video periods.
 */
class VideoContentTimelineGenerator(
    private val timelineGenerator: TimelineProvider,
    private val streamMetadata: StreamMetadata,
    private val streamScope: CoroutineScope,
    private val videoContentTimelineMerger: VideoContentTimelineMerger = VideoContentTimelineMerger()
) : TimelineProvider {
    private val timelineFlow: MutableStateFlow<ManifestPeriod?> = MutableStateFlow(null)

    override val timelineState: MutableStateFlow<ManifestPeriod?>
        get() = timelineFlow

    override fun applyManifest(manifest: StreamManifest) {
        timelineGenerator.applyManifest(manifest)
    }

    override fun applyTimedMetadata(timedMetadata: List<Any>) {
        timelineGenerator.applyTimedMetadata(timedMetadata)
    }

    private fun mergeVideoPeriods(receivedTimeline: ManifestPeriod?): ManifestPeriod? {
        // Read on every emission; a missing or non-list entry, or one with no VideoPeriod
        // elements, gives an empty list, which makes the merger return the received timeline
        // unchanged.
        val videoPeriods = (streamMetadata.extras["videoPeriods"] as? List<*>)?.filterIsInstance<VideoPeriod>() ?: listOf()
        return videoContentTimelineMerger.buildTimeline(videoPeriods, receivedTimeline)
    }

    private fun collectTimeline() {
        streamScope.launch {
            timelineGenerator.timelineState.collect(TimelineFlowCollector())
        }
    }

    override fun load() {
        collectTimeline()
        timelineGenerator.load()
    }

    private inner class TimelineFlowCollector : FlowCollector<ManifestPeriod?> {
        override suspend fun emit(value: ManifestPeriod?) {
            timelineFlow.value = mergeVideoPeriods(value)
        }

    }

    companion object
}
