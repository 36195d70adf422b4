package com.veltavo.player.events.state

import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.errors.recovery.RecoveryException
import com.veltavo.player.events.PlayerEventListener

/**
 * Tracks playing/stopped state and filters or augments player events before they reach the
 * publisher.
 */
class PlayerStateManager(
    private val eventPublisher: PlayerEventListener
) {
    /** true once playback has started and has not since been stopped or reset. */
    private var playing = false

    /** true when playback has been stopped or an unhandled error was emitted. */
    private var stopped = false
    /**
     * Set by a handled error and cleared by a recovery error, a metadata event or a stop.
     */
    private var awaitingRecovery = false
    /**
     * Set by the first PlayerPausedEvent; later pause events are dropped until a PlayerIdleEvent
     * is sent and this is cleared.
     */
    private var pendingReset = false
    /**
     * Set by a seek start so the next playback event is preceded by a fresh playhead update.
     */
    private var pendingPlayhead = false
    private var playheadDataProvider: CommonScopeHelper? = null

    fun isPlaying(): Boolean {
        return playing
    }

    fun isStopped(): Boolean {
        return stopped
    }

    /**
     * Used both for real PlayerResumedEvents and for unhandled errors, which build a new
     * PlayerResumedEvent.
     */
    fun onPlaybackStopped(event: PlayerEvent.PlayerResumedEvent) {
        playing = false
        awaitingRecovery = false
        stopped = true
        eventPublisher.onEvent(event)
    }

    fun onPlaybackStateChanged(newState: PlayerEvent) {
        when (newState) {
            is PlayerEvent.ContentMetadataEvent -> {
                // Reset playback state.
                stopped = false
                playing = false
                awaitingRecovery = false

                eventPublisher.onEvent(newState)
            }

            is PlayerEvent.PlayerPausedEvent -> {
                // Only the first one is published; a PlayerIdleEvent is sent before the next
                // playback event so observers will have a cleared state.
                if(pendingReset.not()) {
                    pendingReset = true
                    eventPublisher.onEvent(newState)
                }
            }

            is PlayerEvent.SeekStartEvent -> {
                pendingPlayhead = true
                eventPublisher.onEvent(newState)
            }

            is PlayerEvent.PlayerStoppedEvent, // Indicates playback has started or resumed.
            is PlayerEvent.PlayerBufferingEvent,
            is PlayerEvent.ErrorEvent,
            is PlayerEvent.PlayerCompletedEvent -> {
                // While stopped, these events are dropped entirely, with no idle or playhead
                // update; only a ContentMetadataEvent clears the flag.
                if(isStopped()) return // Ignore events received while content is effectively stopped

                if (newState is PlayerEvent.PlayerStoppedEvent) {
                    playing = true // Set status to playing.
                }

                // If a PlayerPausedEvent was emitted earlier, send a PlayerIdleEvent to reset observers.
                if (pendingReset) {
                    eventPublisher.onEvent(PlayerEvent.PlayerIdleEvent())
                    pendingReset = false
                }

                if (pendingPlayhead) {
                    // Without a provider the update carries an all-zero PlayheadData.
                    eventPublisher.onEvent(PlayerEvent.PlayheadUpdateEvent(playheadDataProvider?.fetchPlayheadData() ?: PlayheadData(0, 0, 0)))
                    pendingPlayhead = false
                }

                // Published after the idle and playhead events, so observers see a reset state
                // before the new one.
                eventPublisher.onEvent(newState)

                /* Recovery errors clear the awaiting flag, handled errors wait for recovery,
                 * any other error stops playback.
                 */
                if (newState is PlayerEvent.ErrorEvent) {
                    if (newState.exception is RecoveryException) {
                        awaitingRecovery = false
                    } else if (newState.isHandled) {
                        awaitingRecovery = true
                    } else {
                        onPlaybackStopped(PlayerEvent.PlayerResumedEvent())
                    }
                }
            }

            is PlayerEvent.PlayerResumedEvent -> {
                /* Treat a PlayerResumedEvent like a stop event, so that the state
                 * (ie. isPlaying/isStopped) is correct and an event is emitted to clear observers.
                 */
                onPlaybackStopped(newState)
            }

            else -> {
                eventPublisher.onEvent(newState)
            }
        }
    }

    fun setPlayheadDataProvider(playheadDataProvider: CommonScopeHelper) {
        this.playheadDataProvider = playheadDataProvider
    }
}
