/*
 * Derives the content position stream from coordinator events, starting with the video's start
 * position. Events before the first Loading event are ignored. After a Stopped snapshot, that
 * snapshot is repeated until a Started one arrives, so the position freezes. Exiting snapshots are
 * dropped, the rest map to their content position, and repeated positions are removed.
 */
package com.veltavo.adtech.core.coordinator.observables

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.modules.events.LifecycleEvents.Loading
import com.veltavo.adtech.core.modules.events.LifecycleEvents.Started
import com.veltavo.adtech.core.modules.events.LifecycleEvents.Stopped
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PlaybackSnapshot
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayerState.ExitingState
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

internal fun createContentPositionStream(
    coordinatorEvents: Observable<PlayerEvent>,
    loadedMetadata: LoadedMetadata
): Observable<MediaPosition> =
    coordinatorEvents
        .skipWhile(NotLoadedFilter)
        .ofType(PlaybackSnapshot::class.java)
        .scan { t1, t2 -> if (t1 !is Stopped || t2 is Started) t2 else t1 }
        .filter(PlaybackStateFilter)
        .map(ContentPositionMapper)
        .startWith(loadedMetadata.videoMetadata.startPositionInMs)
        .distinctUntilChanged()

/**
 * skipWhile drops events only until this first returns false, so the Loading event itself passes.
 */
private object NotLoadedFilter : Predicate<PlayerEvent> {
    override fun test(it: PlayerEvent): Boolean {
        return it !is Loading
    }
}

private object PlaybackStateFilter : Predicate<PlaybackSnapshot> {

    override fun test(it: PlaybackSnapshot): Boolean = it.state !is ExitingState
}

private object ContentPositionMapper : Function<PlaybackSnapshot, MediaPosition> {

    override fun apply(it: PlaybackSnapshot): MediaPosition = it.progress.contentPosition
}
