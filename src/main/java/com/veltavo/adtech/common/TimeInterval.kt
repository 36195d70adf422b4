/*
 * Whole-millisecond amounts of time, with converters from Duration and MediaPosition.
 */
package com.veltavo.adtech.common

/**
 * An amount of time (content watched), compared and reported in whole milliseconds.
 */
data class TimeInterval(val millis: Long) : Comparable<TimeInterval> {
    /**
     * Divides by 1000.0 to keep the fraction: 1500 ms gives 1.5.
     */
    fun inSeconds(): Double = millis / 1000.0

    override fun compareTo(other: TimeInterval): Int = millis.compareTo(other.millis)
}

fun Duration.timeInterval(): TimeInterval = TimeInterval(millis)

fun MediaPosition.timeInterval(): TimeInterval = TimeInterval(millis)
