/*
 * Mirrors player events into the TimelineManager and maps its active ranges back onto the player's
 * own Timeline. Four coroutines are started in the background scope at construction. They cache
 * the latest Timeline, push playhead positions, and turn playback-state events into PlaybackState
 * updates. They also watch the manager's timeline state. Each active-range state is resolved
 * against the cached Timeline and, when a leaf range matches, republished as an
 * ActiveRangeChangeEvent on the UI scope.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.utils.log.PlayerLogger
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.timelinemanager.TimelineManager
import com.ralranex.beam.kmp.player.timelinemanager.models.ActiveRangeState
import com.ralranex.beam.kmp.player.timelinemanager.models.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.collect

/**
 * This class is responsible for keeping the TimelineManager in sync with the legacy player.
 * All events that are relevant to the TimelineManager are pushed here and the TimelineManager
 * is updated accordingly.
 *
 * Additionally, A corresponding legacy range is looked up, whenever the range is updated.
 * If a corresponding range is found, the range is forwarded to the legacy flow by emitting an
 * ActiveRangeChangeEvent.
 */
internal class TimelineManagerSync(
    private val timelineManager: TimelineManager,
    private val eventPublisher: PlayerEventListener,
    private val eventConsumer: PlayerEventObservables,
    private val uiCoroutineScope: CoroutineScope,
    backgroundCoroutineScope: CoroutineScope,
) {
    /**
     * Holds the most recent Timeline from timelineUpdateObservable; it stays null until the first
     * update arrives, and range changes are ignored until then.
     */
    private var timeline: Timeline? = null

    /**
     * Set false on ContentMetadataEvent and true on StreamInfoEvent, so it is true only after
     * stream info has followed the latest metadata.
     */
    private var isPlaybackActive: Boolean = false

    init {
        // The inner launches run concurrently, so the two fields are read and written from these
        // collector coroutines.
        backgroundCoroutineScope.launch {
            launch {
                eventConsumer
                    .timelineUpdateObservable
                    .collect {
                        timeline = it.timeline
                    }
            }

            launch {
                eventConsumer
                    .playbackProgressObservable
                    .collect {
                        PlayerLogger.debug("Playback Progress Event position: ${it.playheadData.streamPlayheadMs}")
                        timelineManager.updatePlayhead(it.playheadData.streamPlayheadMs)
                    }
            }

            launch {
                eventConsumer
                    .playbackStateEventsObservable
                    .collect { playerEvent ->
                        when (playerEvent) {
                            is PlayerEvent.ContentMetadataEvent -> {
                                isPlaybackActive = false
                            }

                            is PlayerEvent.StreamInfoEvent -> {
                                isPlaybackActive = true
                            }

                            is PlayerEvent.SeekStartEvent -> {
                                // A seek start moves the playhead to the intended position only
                                // while playback is active; otherwise the position is not
                                // forwarded.
                                if (isPlaybackActive) {
                                    timelineManager.updatePlayhead(playerEvent.intendedSeekPosition)
                                }
                            }

                            else -> {
                                // no-op
                            }
                        }
                        // Runs for every event after the flag handling. For example, a
                        // SeekStartEvent falls into the else mapping and also sets the state to
                        // Paused.
                        playerEvent.toTimelineAction()?.let { timelineAction ->
                            timelineManager.setPlaybackState(timelineAction)
                        }
                    }
            }

            launch {
                // Null states are skipped, so only non-null states reach onActiveRangeChanged.
                timelineManager.getTimelineState()
                    .collect { state ->
                        state?.also {
                            PlayerLogger.debug("ActiveRangeState: $it")
                            onActiveRangeChanged(it)
                        }
                    }
            }
        }
    }

    private fun onActiveRangeChanged(state: ActiveRangeState) {
        // A missing timeline or no matching leaf range returns early and publishes nothing.
        val range = (this.timeline ?: return).findLeafRangeContaining(
            state.activeRange,
        ) ?: return

        PlayerLogger.debug("Corresponding Legacy Range: $range for TimelineManager Range: ${state.activeRange}")
        // The event is published from the UI scope, not the background collector.
        uiCoroutineScope.launch {
            eventPublisher.onEvent(
                ActiveRangeChangeEvent(
                    range,
                    state.playedFromRangeStart,
                ),
            )
        }
    }

    /**
     * A PlayerStoppedEvent maps to Playing. StreamInfo, idle and playhead-update events return
     * null and leave the state unchanged. Any other event maps to Paused.
     */
    private fun PlayerEvent.toTimelineAction(): PlaybackState? {
        return when (this) {
            is PlayerEvent.PlayerStoppedEvent -> PlaybackState.Playing
            is PlayerEvent.StreamInfoEvent,
            is PlayerEvent.PlayerIdleEvent,
            is PlayerEvent.PlayheadUpdateEvent,
            -> null

            else -> PlaybackState.Paused
        }
    }
}
