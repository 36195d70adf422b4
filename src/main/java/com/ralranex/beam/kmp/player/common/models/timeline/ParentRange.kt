/*
 * Base for the range classes, supplying structural equality and hashing over start, duration, end,
 * annotations and children, recursing into each child; parent is never compared, so checks only
 * walk down the tree.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

sealed class ParentRange : TimelineItem {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimelineItem) return false

        // Size is checked first so the element loop below never indexes past either list.
        if (children.size != other.children.size) return false
        if (startTimeMs != other.startTimeMs) return false
        if (durationMs != other.durationMs) return false
        if (endTimeMs != other.endTimeMs) return false
        if (annotations != other.annotations) return false
        for (i in 0 until children.size) {
            if (children[i] != other.children[i]) return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = startTimeMs.hashCode()
        result = 31 * result + durationMs.hashCode()
        result = 31 * result + endTimeMs.hashCode()
        result = 31 * result + annotations.hashCode()
        // Children are folded in one by one rather than via the list's own hash.
        for (i in children.indices) {
            result = 31 * result + children[i].hashCode()
        }
        return result
    }
}
