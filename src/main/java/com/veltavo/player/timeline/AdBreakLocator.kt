package com.veltavo.player.timeline

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Timeline

import io.reactivex.subjects.BehaviorSubject

internal class AdBreakLocator(eventConsumer: PlayerEventObservables) {
    private val timelineSubject: BehaviorSubject<Timeline> = BehaviorSubject.create()

    init {
        eventConsumer.timelineUpdateObservable
            .map({ event: TimelineUpdatedEvent -> event.timeline })
            .subscribe(timelineSubject)
    }

    /**
     * @param positionInStreamTimeMs the playback position in stream time (i.e. ad-including total playable duration)
     * @return Returns [AdBreak] if the position is in an ad break. Otherwise null.
     */
    fun getAdBreakAt(positionInStreamTimeMs: Long): AdBreak? {
        // With no timeline received yet, no position counts as being inside an ad break.
        val localTimeline: Timeline = timelineSubject.value ?: return null
        // Break ranges are start-inclusive and end-exclusive, so the end instant of a break
        // already counts as content.
        return localTimeline.adBreaks
            .firstOrNull { positionInStreamTimeMs < it.endTime && it.startTime <= positionInStreamTimeMs }
    }

    /**
     * @return Returns true if the position is in an ad break. Otherwise false.
     */
    fun isInAdBreak(positionInStreamTimeMs: Long): Boolean {
        return getAdBreakAt(positionInStreamTimeMs) !== null
    }
}
