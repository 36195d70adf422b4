/*
 * Keeps the last resolved playable and a fallback flag. Both change from the collectors and from
 * loadFallbackStream. loadFallbackStream only finds a fallback after a resolution has stored a
 * playable. It sets the flag before sending new metadata, and the next timeline handled afterwards
 * publishes its events and then reloads the player with the fallback manifest. Timeline handling
 * moves to the UI scope, while metadata is sent on the caller's thread.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.utils.log.PlayerLogger
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.timelinemanager.TimelineManager
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifestType
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bridges the player's playback-state events and the timeline manager: stream metadata goes in on
 * each resolved playable, and each emitted timeline is published; the first after a fallback load
 * reloads playback with the fallback manifest.
 */
internal class TimelineCoordinator(
    private val timelineManager: TimelineManager,
    internal val eventConsumer: PlayerEventObservables,
    private val exoPlayerWrapper: ExoPlayerWrapper,
    private val timelineUpdatedEventGenerator: TimelineUpdatePublisher,
    private val uiCoroutineScope: CoroutineScope,
    backgroundCoroutineScope: CoroutineScope
) {
    /**
     * Holds the playable from the latest resolution end, or null when that resolution had none.
     * Only loadFallbackStream reads it.
     */
    private var playable: Playable? = null
    /**
     * Stays true from a successful loadFallbackStream until resetPlayback consumes it on the next
     * handled timeline.
     */
    private var fallbackActive = false

    init {
        backgroundCoroutineScope.launch {
            // Two child coroutines let the timeline and playback-state collections run side by
            // side instead of one waiting for the other to finish.
            launch {
                timelineManager.getTimeline()
                    .collect(TimelineCollector(coordinator = this@TimelineCoordinator))
            }

            launch {
                PlaybackStateCollector(this@TimelineCoordinator).collect()
            }
        }
    }

    internal fun onPlayable(playable: Playable) {
        loadPrimaryStream(playable)
    }

    private fun handleTimeline(manifestPeriod: ManifestPeriod) {
        // The conversion runs on the collecting coroutine, before the switch to the UI scope.
        val timeline = manifestPeriod.toTimeline()
        uiCoroutineScope.launch {
            // Publishing comes before resetPlayback in the same coroutine, so listeners get the
            // new timeline before any fallback reload starts.
            timelineUpdatedEventGenerator.publishTimelineUpdated(manifestPeriod, timeline)
            resetPlayback()
        }
    }

    internal fun setPlayable(playable: Playable?) {
        this.playable = playable
    }

    internal fun onTimelineEvent(manifestPeriod: ManifestPeriod) {
        handleTimeline(manifestPeriod)
    }

    private fun loadPrimaryStream(playable: Playable) {
        // The primary stream is the first entry of streamInfos. An empty list only logs, and no
        // metadata is sent.
        playable.streamInfos.firstOrNull()
            ?.let {
                PlayerLogger.debug("Load Primary StreamInfo: $it")
                publishStreamInfo(it)
            } ?: PlayerLogger.debug("No primary stream info available in playable: $playable")
    }

    /**
     * With no stored playable, or no FALLBACK entry in it, this only logs and leaves
     * fallbackActive unchanged.
     */
    fun loadFallbackStream() {
        playable?.getStreamInfo(StreamInfo.Type.FALLBACK)
            ?.let {
                PlayerLogger.debug("Load Fallback StreamInfo: $it")
                // The flag is set before the metadata goes out, so any timeline handled after this
                // call triggers the reload.
                fallbackActive = true
                publishStreamInfo(it)
            } ?: PlayerLogger.debug("No fallback stream info available in playable: $playable")
    }

    private fun resetPlayback() {
        // Only a timeline after a fallback load triggers the fallback reload; the flag is cleared
        // first so later timelines leave playback as it is.
        if (fallbackActive) {
            fallbackActive = false
            exoPlayerWrapper.reloadWithFallbackManifest()
        }
    }

    private fun publishStreamInfo(streamInfo: StreamInfo) {
        // Metadata is always sent as STATIC with the same provider constant. A null
        // timelinePayload is sent as an empty string, so the extras map never holds a null.
        timelineManager.setStreamMetadata(
            StreamMetadata(
                streamProvider = STREAM_SESSION_ID,
                streamManifestType = StreamManifestType.STATIC,
                extras = mapOf(
                    "ssaiInfo" to (streamInfo.timelinePayload ?: ""),
                    "videoPeriods" to streamInfo.mapPeriods()
                )
            )
        )
    }

    companion object {
        private const val STREAM_SESSION_ID = "gmss"
    }
}
