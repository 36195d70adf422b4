package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.SessionMetadata
import io.reactivex.Observable

/**
 * Runs [onLoaded] for each stream whose metadata loads, with the streaming session it belongs to
 * (the last [PositionEvent]; an empty session when none came yet), and emits what the returned
 * observable emits until the next stream's metadata loads.
 */
fun <T : Any> Observable<PlayerEvent>.onStreamLoaded(
    onLoaded: (PositionEvent, LoadedMetadata) -> Observable<out T>
): Observable<T> = publish { events ->
    events.ofType(LoadedMetadata::class.java)
        .withLatestFrom(
            events.ofType(PositionEvent::class.java).startWith(PositionEvent(SessionMetadata()))
        ) { loadedMetadata, session -> session to loadedMetadata }
        .switchMap { (session, loadedMetadata) -> onLoaded(session, loadedMetadata).map<T> { it } }
}
