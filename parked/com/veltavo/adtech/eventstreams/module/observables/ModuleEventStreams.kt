/*
 * Turns two module streams into one stream of error events: ping failures from the output stream
 * and playback errors from the input stream, each converted through the same ErrorEventMapper.
 * Events of any other type are filtered out by ofType, and the two branches are merged, so errors
 * from both sources arrive in their original order.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.core.modules.events.PlaybackEvent
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.eventstreams.models.ErrorSource
import com.veltavo.adtech.eventstreams.models.ErrorType
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.helpers.ErrorEventMapper
import com.veltavo.adtech.verizon.ping.module.PingModule
import io.reactivex.Observable

/**
 * Maps ping failures from the [moduleOutputEvents] and playback errors from the [moduleInputEvents]
 * into [EventStreamsModule.Event.ErrorEvent] using the [errorEventMapper].
 * Ping failures are mapped with [ErrorSource.PING] and [ErrorType.PING].
 * All other events are dropped.
 */
internal fun mergeModuleEvents(
    moduleInputEvents: Observable<PlayerEvent>,
    moduleOutputEvents: Observable<Any>,
    errorEventMapper: ErrorEventMapper,
): Observable<EventStreamsModule.Event.ErrorEvent> {
    // share() makes the upstream subscription a multicast one, connected on the first subscription
    // and dropped when the last subscriber leaves.
    val moduleOutputEventsShared = moduleOutputEvents.share()
    // merge subscribes to both branches at once, and an error in either branch terminates the
    // combined stream.
    return Observable.merge(
        moduleOutputEventsShared.mapPingEvents(errorEventMapper),
        moduleInputEvents.mapErrorEvents(errorEventMapper),
    )
}

private fun Observable<Any>.mapPingEvents(
    errorEventMapper: ErrorEventMapper,
): Observable<EventStreamsModule.Event.ErrorEvent> {
    // Only failures pass, each tagged with the ping source and type names.
    return ofType(PingModule.Event.Failure::class.java)
        .map { errorEventMapper.mapModuleError(it, ErrorSource.PING.sourceName(), ErrorType.PING.typeName()) }
}

private fun Observable<PlayerEvent>.mapErrorEvents(
    errorEventMapper: ErrorEventMapper,
): Observable<EventStreamsModule.Event.ErrorEvent> {
    // The playback mapping takes no source or type arguments here, unlike the ping branch.
    return ofType(PlaybackEvent.Error::class.java)
        .map { errorEventMapper.mapPlaybackError(it) }
}
