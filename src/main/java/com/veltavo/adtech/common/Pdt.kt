package com.veltavo.adtech.common

/**
 * Represents an absolute date and time (such as the live stream playhead stream time) in a live stream/program.
  */
@JvmInline
public value class Pdt( // Wraps [milliseconds] in a new class for type-safety
    public val milliseconds: Long,
) : Comparable<Pdt> {

    /**
     * Computes a [Duration] since a given [other] [Pdt]
     */
    public fun differenceFrom(other: Pdt): Duration =
        Duration(milliseconds - other.milliseconds)

    /**
     * Converts this [Pdt] into a [MediaPosition].
     *
     * This uses the relationship between the Pdt and StreamPosition indicated by the [anchor] to convert time between the two bases.
     */
    public fun toStreamPosition(anchor: PdtAnchor): MediaPosition =
        anchor.streamPosition.plus(differenceFrom(anchor.pdt))

    /**
     * Duration.millis truncates finer units, so a 1500 microsecond duration adds 1 ms.
     */
    public operator fun plus(that: Duration): Pdt = Pdt(milliseconds + that.millis)

    /**
     * A raw Long operand is taken as milliseconds.
     */
    public operator fun minus(that: Long): Pdt = Pdt(milliseconds - that)

    public operator fun plus(that: Long): Pdt = Pdt(milliseconds + that)

    /**
     * Ordering follows the millisecond value, which is the only state.
     */
    override fun compareTo(other: Pdt): Int = milliseconds.compareTo(other.milliseconds)
}
