/*
 * Converts playback positions between stream time and content time using the most recent manifest
 * period from timeline manager update events. The constructor subscribes behavior subjects to the
 * event observables, so each subject keeps only its latest value and the conversion methods read
 * it synchronously on each call. Until a period arrives, both conversions return their input
 * unchanged.
 */
package com.veltavo.player.timeline

import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.timelinemanager.TimelineManagerTimelineUpdatedEvent
import com.veltavo.player.common.models.timeline.Timeline
import com.ralranex.beam.kmp.player.common.core.ContentTime
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.toContentTime
import com.ralranex.beam.kmp.player.common.extensions.toStreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod

import io.reactivex.subjects.BehaviorSubject

internal class BeamPlayerTimeConverter(eventConsumer: PlayerEventObservables) : PlayerTimeConverter {
    /**
     * Empty until the first timeline manager update; while empty, both conversions pass positions
     * through.
     */
    private val timelineManagerSubject: BehaviorSubject<ManifestPeriod> = BehaviorSubject.create()
    private val playheadSubject: BehaviorSubject<StreamTime> = BehaviorSubject.create()

    init {
        eventConsumer.timelineManagerTimelineUpdateObservable
            .map({ event: TimelineManagerTimelineUpdatedEvent -> event.timelineManagerTimeline })
            .subscribe(timelineManagerSubject)

        eventConsumer.playbackProgressObservable
            .map({ event: PlaybackProgressEvent ->
                StreamTime(event.playheadData.streamPlayheadMs)
            })
            .subscribe(playheadSubject)
    }

    /**
     * The timeline argument is not read; only the cached manifest period decides the result.
     */
    override fun toContentTime(positionInStreamTimeMs: Long, timeline: Timeline?): Long {
        val localTimeline = timelineManagerSubject.value
        return if (localTimeline != null) {
            val normalizedStreamTime = StreamTime(positionInStreamTimeMs)
            normalizedStreamTime.toContentTime(localTimeline).timeMs
        } else {
            // No period yet, so stream time is returned as content time, e.g. 90000 stays 90000.
            positionInStreamTimeMs
        }
    }

    override fun toStreamTime(positionInContentTimeMs: Long, timeline: Timeline?): Long {
        val localTimeline = timelineManagerSubject.value
        return if (localTimeline != null) {
            val normalizedContentTime = ContentTime(positionInContentTimeMs)
            normalizedContentTime.toStreamTime(localTimeline).timeMs
        } else {
            positionInContentTimeMs
        }
    }
}
