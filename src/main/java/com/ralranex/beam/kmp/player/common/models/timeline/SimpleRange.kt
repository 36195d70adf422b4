/*
 * Adds the isFlagged state to ParentRange's structural equality and hash, so two leaf ranges
 * differing only in flag compare unequal.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

sealed class SimpleRange : ParentRange(), TimelineRange {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The other item must be a TimelineRange, so items without a flag never match.
        if (other !is TimelineRange) return false
        if (!super.equals(other)) return false

        if (this.isFlagged != other.isFlagged) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + isFlagged.hashCode()
        return result
    }
}
