package com.veltavo.adtech.sdk.compat.adapter

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

/**
 * Two playheads are equal only when both the stream position and the PDT match, which follows
 * data-class semantics.
 */
class Playhead(
    /**
     * The current position of media being played, as understood by the player.
     */
    val streamPosition: MediaPosition,

    /**
     * The program date time at the current position.
     */
    val pdt: Duration
) {
    /**
     * This is the same value as streamPosition.
     */
    fun getPosition(): MediaPosition {
        return streamPosition
    }

    /**
     * The PDT in milliseconds.
     */
    val pdtValue: Long
        get() = pdt.millis

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Playhead) return false
        if (streamPosition != other.streamPosition) return false
        if (pdt != other.pdt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = streamPosition.hashCode()
        // Uses the usual 31-multiplier combination over the same two fields that equals compares,
        // so equal playheads hash equally.
        result = 31 * result + pdt.hashCode()
        return result
    }

    override fun toString(): String {
        return "Playhead(streamPosition=$streamPosition, pdt=$pdt)"
    }
}
