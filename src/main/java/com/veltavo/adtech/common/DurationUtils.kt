package com.veltavo.adtech.common

import java.time.Instant

/**
 * Helpers for program date times (PDT), which the SDK carries as a [Duration] since the epoch.
 */
object DurationUtils {
    /**
     * A PDT of [millis] milliseconds since the epoch.
     */
    fun fromMillis(millis: Long): Duration = Duration(millis)

    /**
     * The PDT of a player's playhead data (its wall clock, in milliseconds since the epoch).
     */
    fun fromPdtData(pdtData: Long): Duration = fromMillis(pdtData)

    /**
     * The PDT as an ISO-8601 instant for the logs, e.g. 1970-01-01T00:00:01.500Z for 1500 ms.
     */
    fun format(pdt: Duration): String = Instant.ofEpochMilli(pdt.millis).toString()

    /**
     * The stream position [this] many milliseconds after the stream position of [position].
     */
    fun Long.positionAt(position: PlaybackPosition): MediaPosition = position.streamPosition + Duration(this)

    /**
     * How [this] PDT stands to [other]: positive when it is later, negative when earlier, zero
     * when they are the same time.
     */
    infix fun Duration.far(other: Duration): Int = compareTo(other)

    /** True when the two PDTs are the same time (to the millisecond). */
    fun isEqual(first: Duration, second: Duration): Boolean = first.compareTo(second) == 0
}
