package com.veltavo.player.timelinemanager

import com.veltavo.player.common.events.PlayerEvent
import kotlinx.coroutines.rx2.collect

/**
 * Follows the player's playback-state events for the coordinator: each finished playback-info
 * resolution stores its playable (null too), and a resolved playable is loaded into the timeline
 * manager.
 */
internal class PlaybackStateCollector(
    private val coordinator: TimelineCoordinator
) {
    suspend fun collect() {
        coordinator.eventConsumer
            .playbackStateEventsObservable
            .collect { event ->
                if (event is PlayerEvent.PlaybackInfoResolutionEndEvent) {
                    coordinator.setPlayable(event.playable)
                    event.playable?.let { coordinator.onPlayable(it) }
                }
            }
    }
}
