/*
 * Chooses the timeline source for a stream from its metadata. When the provider name is "gmss" in
 * any letter case and the extras hold a String under "ssaiInfo", it builds a
 * GmsSsaiTimelineProvider. That provider is driven by a VideoContentTimelineGenerator wrapping a
 * GmsTimelineProvider made from that string. The private helper returns null in every other
 * non-dynamic case. The public method then falls back to a StreamManifestTimelineProvider over the
 * same manifest flow, timed metadata flow and scope.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider

import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamMetadata
import com.ralranex.beam.kmp.player.timelinemanager.models.isDynamic
import com.ralranex.beam.kmp.player.timelineprovider.TimelineProviderFactory
import com.ralranex.beam.kmp.player.timelineprovider.TimelineStateSource
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.GmsSsaiTimelineProvider
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.timelinegenerator.GmsTimelineProvider
import com.ralranex.beam.kmp.player.timelineprovider.streammanifesttimelineprovider.StreamManifestTimelineProvider
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.timelinegenerator.VideoContentTimelineGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/**
 * Standard [TimelineProviderFactory] for GMSS streams, falling back to a manifest based provider otherwise.
 */
class GmsTimelineProviderFactory() : TimelineProviderFactory {
    companion object {}
    override fun createTimelineProvider(
        streamMetadata: StreamMetadata,
        manifestUpdates: SharedFlow<StreamManifest>,
        timedMetadataUpdates: SharedFlow<List<Any>>,
        streamScope: CoroutineScope
    ): TimelineStateSource {
        // A null result means the stream is either not GMSS or lacks a String ssaiInfo, so the
        // manifest-based provider is built instead.
        val ssaiTimelineProvider = createSsaiTimelineProvider(streamMetadata, manifestUpdates, timedMetadataUpdates, streamScope)
        return ssaiTimelineProvider ?: StreamManifestTimelineProvider(
            manifestUpdates,
            timedMetadataUpdates,
            streamScope,
            streamMetadata.streamManifestType,
        )
    }

    private fun createSsaiTimelineProvider(
        streamMetadata: StreamMetadata,
        manifestUpdates: SharedFlow<StreamManifest>,
        timedMetadataUpdates: SharedFlow<List<Any>>,
        streamScope: CoroutineScope,
    ) : TimelineStateSource? {
        if (isGmssStream(streamMetadata)) {
            if (streamMetadata.streamManifestType.isDynamic) {
                TODO("Dynamic Manifest TimelineProvider not supported yet")
            }
            // The `as? String` cast turns a missing key, a null value or a non-String value into
            // null, so only a real String selects the SSAI path; the `as String` below rereads
            // this same key.
            return if (streamMetadata.extras["ssaiInfo"] as? String != null) {
                GmsSsaiTimelineProvider(
                    manifestUpdates,
                    timedMetadataUpdates,
                    streamScope,
                    VideoContentTimelineGenerator(
                        GmsTimelineProvider(streamMetadata.extras["ssaiInfo"] as String, streamMetadata.streamManifestType),
                        streamMetadata,
                        streamScope,
                    )
                )
            } else {
                // A GMSS stream without a String ssaiInfo returns null so the caller falls back.
                null
            }
        }
        // Non-GMSS providers also return null and take the fallback.
        return null
    }

    private fun isGmssStream(streamMetadata: StreamMetadata) : Boolean {
        // Compares with ignoreCase set, so "GMSS" and "Gmss" match too.
        return streamMetadata.streamProvider.equals("gmss", true)
    }
}
