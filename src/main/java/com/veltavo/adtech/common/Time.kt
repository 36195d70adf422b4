package com.veltavo.adtech.common

import java.util.concurrent.TimeUnit

/**
 * A timepoint corresponding to a particular reference or physical time
 */
class Time(
    val value: Long,
    val unit: TimeUnit
) : Comparable<Time> {

    /**
     * Both sides are truncated to milliseconds before comparing, so finer units lose their
     * sub-millisecond part.
     */
    override fun compareTo(other: Time): Int = toMillis().compareTo(other.toMillis())

    /**
     * Convert this value into the given unit, loss of precision might occur doing this.
     *
     * @return A [Time] instance with its value in the [otherUnit]
     */
    fun convertTo(otherUnit: TimeUnit): Time = Time(otherUnit.convert(value, unit), otherUnit)

    /**
     * Units are ignored here, so 1 second equals 1000 ms, matching compareTo and hashCode.
     */
    override fun equals(other: Any?): Boolean = (other as? Time)?.let { time ->
        time.toMillis() == toMillis()
    } ?: false

    /**
     * Substracts another timepoint to this timepoint.
     *
     * @return A [Time] instance with the result
     */
    infix fun minus(that: Time): Time {
        // TimeUnit is ordered from finer to coarser, so this picks the finer unit and loses no
        // precision. 1 s minus 250 ms gives 750 ms.
        val minUnit = minOf(unit, that.unit)
        return Time(
            minUnit.convert(value, unit) - minUnit.convert(that.value, that.unit),
            minUnit
        )
    }

    /**
     * Adds another timepoint to this timepoint.
     *
     * @return A [Time] instance with the result
     */
    infix fun plus(that: Time): Time {
        // Same unit choice as minus. TimeUnit.convert saturates at Long.MAX_VALUE or
        // Long.MIN_VALUE if the finer value overflows.
        val minUnit = minOf(unit, that.unit)
        return Time(
            minUnit.convert(value, unit) + minUnit.convert(that.value, that.unit),
            minUnit
        )
    }

    override fun hashCode(): Int = toMillis().hashCode()

    /**
     * A quantity of time in milliseconds
     */
    fun toMillis(): Long = TimeUnit.MILLISECONDS.convert(value, unit)

    /**
     * A quantity of time in seconds. Note that due to internal representation
     * this is actually sub-second precision.
    */
    fun toSeconds(): Double = TimeUnit.MILLISECONDS.convert(value, unit) / 1_000.0

    override fun toString(): String = "Time(value=$value, unit=$unit)"

    /**
     * Truncated to whole milliseconds, so 1.5 gives 1500 ms and 0.0009 gives 0.
     */
    constructor(seconds: Double) : this((seconds * 1000L).toLong(), TimeUnit.MILLISECONDS)

}
