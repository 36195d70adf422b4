/*
 * Wraps the player's state and playback progress in three lifecycle events that differ only by
 * name.
 */
package com.veltavo.adtech.core.modules.events

/**
 * Playback of the loaded stream is loading (buffering), has started (playing) or has stopped
 * (paused, completed or exiting).
 */
sealed class LifecycleEvents(
    override val state: PlayerState,
    override val progress: PlaybackPosition
) : PlayerEvent(), PlaybackSnapshot {
    class Loading(state: PlayerState, progress: PlaybackPosition) : LifecycleEvents(state, progress) {
        override val name = "playback-loading"
    }

    class Started(state: PlayerState, progress: PlaybackPosition) : LifecycleEvents(state, progress) {
        override val name = "playback-started"
    }

    class Stopped(state: PlayerState, progress: PlaybackPosition) : LifecycleEvents(state, progress) {
        override val name = "playback-stopped"
    }

    /**
     * Logs the name, state and stream position, as in playback-started: <state> at <position>.
     * These are not data classes, so two events with equal fields are still unequal.
     */
    override fun toString(): String = "$name: $state at ${progress.streamPosition}"
}
