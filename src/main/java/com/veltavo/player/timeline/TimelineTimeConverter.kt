package com.veltavo.player.timeline

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamMode
import com.veltavo.player.common.models.isFallback
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.config.PlayerConfig

import io.reactivex.subjects.BehaviorSubject

/**
 * Converter from [Timeline] aware positions (AKA ad-free time, AKA content time) to Player/Stream API
 * (absolute time). It takes into consideration the ad breaks and adds their durations accordingly
 * to represent the exact stream playback position.
 *
 * ### Content time vs stream time
 * This class is used for conversions between different modes of timing.
 * If for example there are two 30s long ad breaks at the intro of the content then in stream time a 60s
 * offset can be used to represent the actual content start time. And in content time a 0 offset
 * can be used to represent the same content start time.
 */
internal class TimelineTimeConverter(eventConsumer: PlayerEventObservables): PlayerTimeConverter {
    /**
     * Each subject keeps only the latest value emitted, which g() reads back synchronously.
     */
    private val timelineSubject: BehaviorSubject<Timeline> = BehaviorSubject.create()
    private val playheadSubject: BehaviorSubject<Long> = BehaviorSubject.create()
    private val liveSubject: BehaviorSubject<Boolean?> = BehaviorSubject.create()
    private var isFallback: Boolean = false

    init {
        eventConsumer.timelineUpdateObservable
            .map({ event: TimelineUpdatedEvent -> event.timeline })
            .subscribe(timelineSubject)

        eventConsumer.playbackProgressObservable
            .map({ event: PlaybackProgressEvent ->
                event.playheadData.streamPlayheadMs
            })
            .subscribe(playheadSubject)

        // Only the two event types let through by the filter below reach this lambda, so the cast
        // in the else branch holds.
        val mapToLiveFlag: (event: PlayerEvent) -> Boolean? = { event ->
            when(event) {
                is PlayerEvent.PlaybackInfoResolutionEndEvent -> {
                    // False when there is no playable or no primary stream mode, so the content
                    // is treated as not live.
                    event.playable
                        ?.getStreamMode(StreamInfo.Type.PRIMARY)
                        ?.isLiveContent ?: false
                }
                else -> {
                    (event as PlayerEvent.StreamInfoEvent).streamInfo.let { streamInfo ->
                        isFallback = streamInfo.isFallback()
                        streamInfo.streamMode.isLiveContent
                    }
                }
            }
        }
        eventConsumer.playbackStateEventsObservable
        .filter({ event ->
            when(event) {
                is PlayerEvent.PlaybackInfoResolutionEndEvent -> true
                is PlayerEvent.StreamInfoEvent -> true
                else -> false
            }
        })
        .map(mapToLiveFlag)
        .subscribe(liveSubject)
    }

    /**
     * Converts stream time (i.e. ad-including time) into content time (i.e. timeline aware time)
     * by subtracting ad break durations.
     *
     * @param positionInStreamTimeMs the playback position in stream time milliseconds
     * @param timeline If timeline is provided, it will be used instead of reading the latest value.
     * @return the playback position in content time (i.e. timeline time) milliseconds
     */
    override fun toContentTime(positionInStreamTimeMs: Long, timeline: Timeline?): Long {
        // An explicit timeline wins over the latest emitted one; with neither, the position passes
        // through unchanged.
        val localTimeline = timeline ?: timelineSubject.value
        return if (PlayerConfig.featureFlags.isEnabled() && localTimeline !== null) {
            positionInStreamTimeMs.subtractAdDurations(localTimeline)
        } else {
            positionInStreamTimeMs
        }
    }

    /**
     * Converts content time (i.e. timeline aware time) into stream time (i.e. ad-including time)
     * by adding ad break durations.
     *
     * @param positionInContentTimeMs the playback position in content time (i.e. timeline time) milliseconds
     * @param timeline If timeline is provided, it will be used instead of reading the latest value.
     * @return the playback position in stream time milliseconds
     */
    override fun toStreamTime(positionInContentTimeMs: Long, timeline: Timeline?): Long {
        val localTimeline = timeline ?: timelineSubject.value
        // Unlike toContentTime, a fallback stream skips the ad offset here, so the two directions
        // are not inverses while isFallback is true.
        return if (!isFallback && PlayerConfig.featureFlags.isEnabled() && localTimeline !== null) {
            positionInContentTimeMs.addAdDurations(localTimeline)
        } else {
            positionInContentTimeMs
        }
    }

    private fun Long.subtractAdDurations(timeline: Timeline): Long {
        // Live content is never adjusted, so both directions return the position unchanged while
        // the latest live flag is true.
        if (liveSubject.value == true) {
            return this
        } else {
            // Subtracts every non-chapter child that starts before this position: a fully passed
            // break counts its whole duration, a break the position is inside counts only the
            // elapsed part. E.g. breaks 0–30000 and 60000–90000, stream 70000: 70000 - 30000 -
            // 10000 = 30000. Children are assumed to be in start-time order, since takeWhile stops
            // at the first one at or after the position.
            return this - timeline.children
                .asSequence()
                .filter { it !is Chapter }
                .takeWhile { it.startTime < this }
                .sumOf { child ->
                    if (child.endTime <= this) {
                        child.duration
                    } else {
                        this - child.startTime
                    }
                }
        }
    }

    private fun Long.addAdDurations(timeline: Timeline): Long =
        if (liveSubject.value == true) {
            this
        } else {
            // Each passed break pushes the stream position further, so later breaks are compared
            // against the shifted value. E.g. breaks 0–30000 and 60000–90000, content 30000: 30000
            // + 30000 = 60000, then 60000 is not before 60000, so the result is 60000.
            var runningStreamPosition = this

            timeline.children
                .asSequence()
                .filter { it !is Chapter }
                .forEach { child ->
                    if (child.startTime < runningStreamPosition) {
                        runningStreamPosition += child.duration
                    } else {
                        // Returns from the whole function through the inlined forEach, so no later
                        // break is added once one starts at or after the running position.
                        return runningStreamPosition
                    }
                }
            runningStreamPosition
        }
}
