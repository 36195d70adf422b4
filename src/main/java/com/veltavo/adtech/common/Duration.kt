/*
 * Wraps a Time, a value with its unit, and reads it out as seconds or milliseconds through Time's
 * conversions. Sums, differences, order and equality all go through Time, while scaling and abs
 * work on the raw value and keep its unit. Scaling by a Double truncates, so 3 ms times 0.5 is 1
 * ms. The coerce helpers clamp through compareTo: coerceAtMost of 5 s turns 7000 ms into 5 s, and
 * coerceAtLeast of 1 s turns 300 ms into 1 s.
 */
package com.veltavo.adtech.common

import java.util.concurrent.TimeUnit

/**
 * A physical span of time with unit
 * @constructor Creates a physical span of time with a duration of [value] units of [unit] given a physical time reference [time]
 */
class Duration(val time: Time) : Comparable<Duration> {
    /**
     * A span of time in seconds
     */
    val seconds: Double
        get() = time.toSeconds()

    /**
     * A span of time in milliseconds
     */
    val millis: Long
        get() = time.toMillis()

    /**
     * Defaults to milliseconds, so Duration(1500) is 1.5 s.
     */
    constructor(value: Long, unit: TimeUnit = TimeUnit.MILLISECONDS) : this(Time(value, unit))

    /**
     * @see [seconds] property
     */
    constructor(seconds: Double) : this(Time(seconds))

    /**
     * @return An absolute [span][Duration] of time
     */
    fun abs(): Duration = Duration(kotlin.math.abs(time.value), time.unit)

    /**
     * Compares this span of time at least equal to [minimumDuration]
     *
     * @return this if it is longer than or equal to [minimumDuration] or [minimumDuration] otherwise
     * @see [kotlin.ranges.coerceAtLeast]
     */
    fun coerceAtLeast(minimumDuration: Duration): Duration =
        if (this >= minimumDuration) this else minimumDuration

    /**
     * Compares this span of time at most equal to [maximumDuration]
     *
     * @return this if it is shorter than or equal to [maximumDuration] or [maximumDuration] otherwise
     * @see [kotlin.ranges.coerceAtMost]
     */
    fun coerceAtMost(maximumDuration: Duration): Duration =
        if (this <= maximumDuration) this else maximumDuration

    /**
     * Equality goes through Time, which compares milliseconds. 1 second equals 1000 ms, and
     * differences below a millisecond are ignored.
     */
    override fun equals(other: Any?): Boolean = other is Duration && (time == other.time)
    /**
     * Orders by Time; coerceAtLeast, coerceAtMost and the PDT helpers far and isEqual all build on
     * this.
     */
    override fun compareTo(other: Duration): Int = time.compareTo(other.time)
    /**
     * The sum is kept in the finer of the two units, so 1 s plus 250 ms is 1250 ms.
     */
    operator fun plus(that: Duration): Duration = Duration(time plus that.time)
    /**
     * Hashes through Time, just as equals compares through it.
     */
    override fun hashCode(): Int = time.hashCode()
    operator fun minus(that: Duration): Duration = Duration(time minus that.time)

    /**
     * Coefficient multiplication (for [coefficient] int)
     */
    operator fun times(coefficient: Int): Duration = Duration(coefficient * time.value, time.unit)

    /**
     * Coefficient multiplication (for [coefficient] double)
     */
    operator fun times(coefficient: Double): Duration = Duration((coefficient * time.value).toLong(), time.unit)

    /**
     * Printed in seconds, so 1500 ms shows as "1.5s".
     */
    override fun toString(): String = "$seconds${'s'}"
}
