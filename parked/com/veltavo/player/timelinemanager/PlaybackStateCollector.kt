package com.veltavo.player.timelinemanager

import com.veltavo.player.common.events.PlayerEvent
import kotlinx.coroutines.rx2.collect

internal class PlaybackStateCollector(
    private val coordinator: TimelineCoordinator
) {

    /**
     * Suspends for as long as the observable stays open; only PlaybackInfoResolutionEndEvent is
     * acted on.
     */
    suspend fun collect() {
        coordinator.eventConsumer.playbackStateEventsObservable
            .collect { event ->
                if (event is PlayerEvent.PlaybackInfoResolutionEndEvent) {
                    // The playable is stored before loading so a later fallback request sees it,
                    // even when it is null.
                    coordinator.setPlayable(event.playable)
                    event.playable?.let { coordinator.onPlayable(it) }
                }
            }
    }
}
