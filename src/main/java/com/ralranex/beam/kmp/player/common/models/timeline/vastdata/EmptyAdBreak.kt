/*
 * Pairs a stream time with the AdBreakData of a break placed there. Equality and hashing cover
 * both, so breaks with equal data at different times stay distinct, and the time comparison relies
 * on StreamTime's own equals.
 */
package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

import com.ralranex.beam.kmp.player.common.core.StreamTime

class EmptyAdBreak(
    val timeMs: StreamTime,
    val adBreakData: AdBreakData,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmptyAdBreak) return false

        if (timeMs != other.timeMs) return false
        if (adBreakData != other.adBreakData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = timeMs.hashCode()
        result = 31 * result + adBreakData.hashCode()
        return result
    }

    override fun toString(): String {
        return "EmptyAdBreak(timeMs=$timeMs, adBreakData=$adBreakData)"
    }
}
