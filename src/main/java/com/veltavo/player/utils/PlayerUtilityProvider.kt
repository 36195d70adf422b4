/*
 * Turns a Media3 TimeBar's scrub callbacks into an RxJava stream. Each callback emits on events a
 * matching Start, Move or Stop carrying the time bar and position.
 */
package com.veltavo.player.utils

import androidx.media3.ui.TimeBar
import io.reactivex.subjects.PublishSubject

internal class PlayerUtilityProvider : TimeBar.OnScrubListener {

    /**
     * All subtypes carry the same two fields, so subscribers tell the scrub phase apart by
     * subtype.
     */
    sealed class ScrubEvent(open val timeBar: TimeBar, open val positionMs: Long) {
        data class Start(override val timeBar: TimeBar, override val positionMs: Long) : ScrubEvent(timeBar, positionMs)
        data class Move(override val timeBar: TimeBar, override val positionMs: Long) : ScrubEvent(timeBar, positionMs)
        data class Stop(override val timeBar: TimeBar, override val positionMs: Long) : ScrubEvent(timeBar, positionMs)
    }

    /**
     * A PublishSubject delivers only events emitted after subscription, so a subscriber attached
     * mid-scrub never sees that scrub's Start.
     */
    val events: PublishSubject<ScrubEvent> = PublishSubject.create()

    override fun onScrubStart(timeBar: TimeBar, position: Long) {
        events.onNext(ScrubEvent.Start(timeBar, position))
    }

    override fun onScrubMove(timeBar: TimeBar, position: Long) {
        events.onNext(ScrubEvent.Move(timeBar, position))
    }

    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
        events.onNext(ScrubEvent.Stop(timeBar, position))
    }
}
