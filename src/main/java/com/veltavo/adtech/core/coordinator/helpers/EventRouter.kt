/*
 * Keeps the current timeline in a BehaviorSubject fed by three merged sources. A stream request
 * resets it to empty, loaded metadata sets its playback response or empty, and a module's
 * TimelineEvent replaces it. Whichever source emits last wins.
 */
package com.veltavo.adtech.core.coordinator.helpers

import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.events.TimelineEvent
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Gives the timelines the coordinator works with.
 */
interface TimelineProvider {
    fun timelines(): Observable<Timeline2>
}

/**
 * Routes the timeline of the current stream from the player adapter's events (the timeline loaded
 * with the metadata) and from the modules' output (a module that builds its own timeline emits a
 * [TimelineEvent]). A new stream request clears it; the latest is replayed to each subscriber.
 */
class EventRouter(
    playerAdapterEvents: Observable<PlaybackEvent>,
    moduleOutputEvents: Observable<Any>
) : TimelineProvider {

    /**
     * Starts with an empty timeline, so subscribers get a value before any event arrives.
     */
    private val timelineSubject = BehaviorSubject.createDefault(Timeline2.empty())

    init {
        Observable.merge(
            playerAdapterEvents.ofType(PlaybackEvent.StreamRequestedEvent::class.java)
                .map { Timeline2.empty() },
            playerAdapterEvents.ofType(PlaybackEvent.LoadedMetadataEvent::class.java)
                .map { it.playbackResponse ?: Timeline2.empty() },
            moduleOutputEvents.ofType(TimelineEvent::class.java)
                .map<Timeline2> { it }
        ).subscribe(timelineSubject)
    }

    /**
     * distinctUntilChanged drops a timeline equal to the one just given to that subscriber, such
     * as a second reset to empty.
     */
    fun timeline(): Observable<Timeline2> = timelineSubject.distinctUntilChanged()

    override fun timelines(): Observable<Timeline2> = timeline()
}
