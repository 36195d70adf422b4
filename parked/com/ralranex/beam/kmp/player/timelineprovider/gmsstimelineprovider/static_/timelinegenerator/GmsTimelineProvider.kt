package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.timelinegenerator

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRanges
import com.ralranex.beam.kmp.player.timelineprovider.TimelineProvider
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.SsaiInfoParser
import com.ralranex.beam.kmp.player.timelineprovider.streammanifesttimelineprovider.StreamManifestTimelineBuilder
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifestType
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Builds a timeline from raw SSAI info, and builds one from stream manifests only when that info
 * fails to parse or build.
 */
internal class GmsTimelineProvider(
    private val ssaiInfoRaw: String,
    private val streamManifestType: StreamManifestType,
    private val ssaiInfoDeserializer: SsaiInfoParser = SsaiInfoParser(),
    private val ssaiInfoTimelineBuilder: SsaiInfoTimelineBuilder = SsaiInfoTimelineBuilder(),
    private val streamManifestTimelineBuilder: StreamManifestTimelineBuilder = StreamManifestTimelineBuilder(),
    private val rangeBuilder: TimelineRanges = TimelineRanges(),
) : TimelineProvider {
    private val timelineFlow = MutableStateFlow<ManifestPeriod?>(null)
    override val timelineState: MutableStateFlow<ManifestPeriod?>
        get() = timelineFlow

    private var loadFailed = false

    override fun load() {
        // Reset on every load so that a later successful load stops the manifest fallback in
        // applyManifest.
        loadFailed = false

        try {
            val ssaiInfo = ssaiInfoDeserializer.parse(ssaiInfoRaw)
            timelineState.value = ssaiInfoTimelineBuilder.buildTimeline(
                ssaiInfo,
                streamManifestType,
            )
        } catch (e: Exception) {
            // Any exception from parsing or building leaves the timeline value unchanged and
            // switches applyManifest to the manifest-based fallback.
            loadFailed = true
        }
    }

    override fun applyManifest(manifest: StreamManifest) {
        // Falls back to a manifest-based timeline when the SSAI info could not be parsed.
        if (loadFailed) {
            // While loadFailed is true, each manifest replaces the timeline, and an empty manifest
            // sets it to null.
            timelineState.value = streamManifestTimelineBuilder.buildTimeline(
                manifest,
                streamManifestType,
            )
        }
    }

    override fun applyTimedMetadata(timedMetadata: List<Any>) {
    }
}
