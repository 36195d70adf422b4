package com.veltavo.player.timelinemanager

import com.veltavo.player.common.events.PlayerEvent
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.rx2.openSubscription

internal class PlaybackStateCollector(
    private val coordinator: TimelineCoordinator
) {

    /**
     * Suspends for as long as the observable stays open; only PlaybackInfoResolutionEndEvent is
     * acted on.
     */
    suspend fun collect() {
        coordinator.eventConsumer.playbackStateEventsObservable
            .openSubscription()
            .consumeEach { event ->
                if (event is PlayerEvent.PlaybackInfoResolutionEndEvent) {
                    // The playable is stored before loading so a later fallback request sees it,
                    // even when it is null.
                    coordinator.setPlayable(event.playable)
                    event.playable?.let { coordinator.onPlayable(it) }
                }
            }
    }
}
