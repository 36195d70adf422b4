/*
 * Turns player lifecycle events into stream events. Other player events are dropped by type, each
 * lifecycle event is mapped under an event name, and events with no mapping are filtered out
 * before the result is unwrapped.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.wrap
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayerLifecycleEvent
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.helpers.PlayerEventMapper
import com.veltavo.adtech.eventstreams.schema.EventSchema.EventName
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

internal fun playerEventStream(inputEvents: Observable<PlayerEvent>, playerEventMapper: PlayerEventMapper): Observable<EventStreamsModule.Event> =
    inputEvents
        .ofType(PlayerLifecycleEvent::class.java)
        .map { event ->
            val mapEvent = mapPlayerEvent(event, playerEventMapper)
            // Wrapping is needed because RxJava 2 map may not emit null, and mapPlayerEvent
            // returns null for unhandled events.
            return@map mapEvent.wrap()
        }
        .ofType<FlaggedItem.Value<EventStreamsModule.Event>>()
        .map(ResultValueExtractor)

/**
 * Each handled event is passed, with its own stream type, to the mapper's map under a matching
 * event name.
 */
private fun mapPlayerEvent(event: PlayerLifecycleEvent, mapper: PlayerEventMapper) = with(mapper) {
    when (event) {
        is PlayerLifecycleEvent.StreamInitiate -> {
            map(EventName.STREAM_INITIATE, event, event.streamType)
        }
        is PlayerLifecycleEvent.PlaybackRequest -> {
            map(EventName.PLAYBACK_REQUEST, event, event.streamType)
        }
        is PlayerLifecycleEvent.ExitBeforeStart -> {
            map(EventName.EXIT_BEFORE_START, event, event.streamType)
        }
        is PlayerLifecycleEvent.CastSuccess -> {
            map(EventName.CAST_SUCCESS, event, event.streamType)
        }
        else -> {
            // Any other lifecycle subtype gets no event.
            null
        }
    }
}
