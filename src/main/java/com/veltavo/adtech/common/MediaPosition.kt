package com.veltavo.adtech.common

import java.util.concurrent.TimeUnit

/**
 * An absolute position ([Time]) in a media timeline (such as an ad break event start) in milliseconds.
 *
 * This is a _relative_ media position (a [Time] or "offset") to a stream's start NOT an absolute system time.
 *
 * An absolute date and time is represented by [Pdt].
 *
 * @constructor Creates a media position with a duration of [value] units of [unit] relative to the start of a stream or presentation
 */
class MediaPosition(
    val time: Time
) : Comparable<MediaPosition> {

    /**
     * A span of time since the start of a stream or presentation in seconds
     */
    val seconds: Double
        get() = time.toSeconds()

    /**
     * A span of time since the start of a stream or presentation in milliseconds
     */
    val millis: Long
        get() = time.toMillis()

    /**
     * Defaults to milliseconds, so MediaPosition(1500) is 1.5 s from the start.
     */
    constructor(value: Long, unit: TimeUnit = TimeUnit.MILLISECONDS) : this(Time(value, unit))

    /**
     * @see [seconds] property
     */
    constructor(seconds: Double) : this(Time(seconds))

    /**
     * Compared at millisecond precision, so positions differing only in finer units compare as
     * equal.
     */
    override fun compareTo(other: MediaPosition): Int = time.compareTo(other.time)

    /**
     * Convert this position into the given unit, loss of precision might occur doing this.
     *
     * @return A [MediaPosition] instance with its value in the [otherUnit]
     */
    fun convertTo(otherUnit: TimeUnit): MediaPosition = MediaPosition(time.convertTo(otherUnit))

    /**
     * Equal when the milliseconds match, so 2 seconds equals 2000 ms whatever the unit.
     */
    override fun equals(other: Any?): Boolean = other is MediaPosition && (time == other.time)

    /**
     * Difference between 2 media position instances
     *
     * @return a [difference][Duration]
     */
    fun durationSince(that: MediaPosition): Duration =
        Duration(time minus that.time)

    /** The span from [that] to this position. */
    operator fun minus(that: MediaPosition): Duration = durationSince(that)

    /**
     * Substracts this position by a span of time returning a new media position instance
     *
     * @return a [media position][MediaPosition]
     */
    operator fun minus(duration: Duration): MediaPosition =
        MediaPosition(time minus duration.time)

    /**
     * Hashes by milliseconds through Time, matching equals.
     */
    override fun hashCode(): Int = time.hashCode()

    /**
     * Adds a span of time to this position
     *
     * @return a [media position][MediaPosition]
     */
    operator fun plus(duration: Duration): MediaPosition =
        MediaPosition(time plus duration.time)

    /**
     * Printed in seconds, so 1500 ms shows as "1.5s".
     */
    override fun toString(): String = "$seconds${'s'}"
}
