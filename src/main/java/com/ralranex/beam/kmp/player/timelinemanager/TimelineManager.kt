package com.ralranex.beam.kmp.player.timelinemanager

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest
import com.ralranex.beam.kmp.player.timelinemanager.models.ActiveRangeState
import com.ralranex.beam.kmp.player.timelinemanager.models.PlaybackState
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamMetadata
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface TimelineManager {

    /**
     * A [StateFlow] of the current [ActiveRangeState].
     */
    fun getTimelineState(): StateFlow<ActiveRangeState?>

    /**
     * A hot [SharedFlow] that provides a sequence of [ProgrammaticSeekResponse.ProgrammaticSeek] events.
     */
    fun getBoundsFlow(): SharedFlow<ProgrammaticSeekResponse.ProgrammaticSeek>

    /**
     * A [StateFlow] for the full manifest of the timeline.
     */
    fun getTimeline(): StateFlow<ManifestPeriod?>

    fun setStreamMetadata(streamMetadata: StreamMetadata)

    fun updatePlayhead(playheadMs: Long)

    fun setPlaybackState(playbackState: PlaybackState)

    /**
     * Returns the mediation outcome for the request rather than applying the requested position
     * directly.
     */
    fun seek(seekRequest: SeekRequest): SeekMediationResponse

    /**
     * After destroy the flows above are not expected to emit further updates.
     */
    fun destroy()

    /**
     * Clears the internal seek state.
     */
    fun clearSeekState()
}
