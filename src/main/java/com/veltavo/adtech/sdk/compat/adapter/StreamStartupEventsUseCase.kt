package com.veltavo.adtech.sdk.compat.adapter

import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.sdk.compat.PlaybackInfoTimelines
import com.veltavo.player.common.events.SessionAware
import io.reactivex.Observable

/**
 * A use case that turns the session events and the [PlaybackInfoTimelines] into stream startup
 * [PlaybackEvent]s.
 */
internal interface StreamStartupEventsUseCase {
    /**
     * @receiver The session aware events from the player.
     * @param playbackInfoTimelinesObservable The observable of [PlaybackInfoTimelines] data structure.
     * @return A stream of converted playback events.
     */
    fun Observable<SessionAware>.observeStreamStartupEvents(
        playbackInfoTimelinesObservable: Observable<PlaybackInfoTimelines>
    ): Observable<PlaybackEvent>
}
