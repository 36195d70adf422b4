package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.modules.events.StreamLifecycleEvent.StreamBoundaryEvent
import io.reactivex.Observable

/**
 * Each PositionEvent opens a new subscription for LoadedMetadata, and flatMap keeps earlier ones
 * active. A metadata event can therefore be paired with several PositionEvents.
 */
fun Observable<PlayerEvent>.pairInitWithMetadata(): Observable<Pair<PositionEvent, LoadedMetadata>> {
    return ofType(PositionEvent::class.java).flatMap { loadedInitStreamData ->
        ofType(LoadedMetadata::class.java).map { loadedMetadata ->
            loadedInitStreamData to loadedMetadata
        }
    }
}

fun <T> Observable<PlayerEvent>.buildOnLoadedMetadata(buildOutputObservable: (LoadedMetadata) -> Observable<T>): Observable<T> {
    return ofType(LoadedMetadata::class.java)
        .map(buildOutputObservable)
        .switchMap { it }
}

fun <T> Observable<PlayerEvent>.buildOnInitAndMetadata(buildOutputObservable: (PositionEvent, LoadedMetadata) -> Observable<T>): Observable<T> {
    return pairInitWithMetadata()
        .map { it.run { buildOutputObservable(first, second) } }
        .switchMap { it }
}

fun <T> Observable<PlayerEvent>.buildOnInitAndIndividualStreams(
    buildOutputObservable: (PositionEvent, Observable<PlayerEvent>) -> Observable<T>
): Observable<T> {
    // switchMap drops the previous windows when a new PositionEvent arrives, so only the latest
    // one builds output.
    return ofType(PositionEvent::class.java).switchMap { loadedInitData ->
        // Split the event stream into one window per individual stream
        window(ofType(StreamBoundaryEvent::class.java))
            .map { it.publish() }
            .doOnNext { it.connect() }
            .flatMap { individualStreamEvents ->
                buildOutputObservable(loadedInitData, individualStreamEvents)
            }
    }
}

/**
 * The same builders under the names the modules call them by.
 */
object ModuleEvents {
    /**
     * Builds a module's output for each loaded content (its metadata), dropping the previous
     * content's output when the next loads.
     */
    fun <T> flatMapLoaded(events: Observable<PlayerEvent>, build: (LoadedMetadata) -> Observable<T>): Observable<T> =
        events.buildOnLoadedMetadata(build)

    /**
     * Builds a module's output for each loaded content of [eventSource], as [buildOnLoadedMetadata].
     */
    fun <T> buildOnLoadedMetadata(eventSource: Observable<PlayerEvent>, build: (LoadedMetadata) -> Observable<T>): Observable<T> =
        eventSource.buildOnLoadedMetadata(build)
}

/**
 * Builds a module's output for each loaded content (its metadata), as [buildOnLoadedMetadata].
 */
fun <T> Observable<PlayerEvent>.onLoadedMetadata(build: (LoadedMetadata) -> Observable<T>): Observable<T> =
    buildOnLoadedMetadata(build)
