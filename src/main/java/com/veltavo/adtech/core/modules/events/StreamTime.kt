/*
 * Makes StreamTime a PlaybackPosition with derived wall-clock and watched-time views. It also
 * declares the interfaces for events that carry a stream time or a list of ad breaks.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.Pdt

/**
 * Where playback stood at an event: its stream and content positions, the wall clock (program
 * date time) there and the stream time watched in the session.
 */
interface StreamTime : PlaybackPosition {
    /**
     * Unless overridden, this is the position's timestamp, and stream() turns its milliseconds
     * into a Pdt.
     */
    val wallClockTime: Duration
        get() = timestamp

    /**
     * Unless overridden, this is the position's stream duration.
     */
    val totalStreamWatched: Duration
        get() = streamDuration

    /** The program date time of the stream at this moment (its wall clock). */
    fun stream(): Pdt = Pdt(wallClockTime.millis)

    companion object {
        /** Every position and time at zero. */
        val EMPTY: StreamTime = of(PlaybackPosition.EMPTY)

        // Delegates to position, so each PlaybackPosition value is read from it at call time, and
        // the two time views keep their defaults.
        fun of(position: PlaybackPosition): StreamTime = object : StreamTime, PlaybackPosition by position {
            override fun toString(): String = "StreamTime($streamPosition, content $contentPosition)"
        }
    }
}

/**
 * An event that carries the stream time it happened at.
 */
interface StreamTimeEvent {
    val streamTime: StreamTime
}

/**
 * An event that brings ad breaks (a forecast of the breaks to come).
 */
interface AdBreaksEvent {
    val adBreaks: List<com.veltavo.adtech.core.models.ads.AdBreak>
}
