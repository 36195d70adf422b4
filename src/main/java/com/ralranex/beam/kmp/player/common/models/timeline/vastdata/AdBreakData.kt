/*
 * Holds one ad break's id, type, position text and its impression and completion beacon URL lists.
 * Value equality is written out by hand, so two instances built from the same fields compare equal
 * and hash alike.
 */
package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

import com.ralranex.beam.kmp.player.common.models.timeline.AdBreakType

class AdBreakData(
    val id: String,
    val type: AdBreakType,
    val position: String,
    val beacons: BeaconEvents,
) {
    /**
     * Holds the impression and completion URL lists for one break. It differs from
     * NonLinearAdData.BeaconEvents, whose property names differ and which implements Beacons.
     */
    class BeaconEvents(
        val impression: List<String>,
        val complete: List<String>,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BeaconEvents) return false

            if (impression != other.impression) return false
            if (complete != other.complete) return false

            return true
        }

        override fun hashCode(): Int {
            var result = impression.hashCode()
            result = 31 * result + complete.hashCode()
            return result
        }

        override fun toString(): String {
            return "BeaconEvents(impression=$impression, complete=$complete)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdBreakData) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (position != other.position) return false
        if (beacons != other.beacons) return false

        return true
    }

    /**
     * Folds each field in declaration order as 31 * result + fieldHash, so equal fields always
     * give equal hashes. The list hashes depend on element order.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + beacons.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdBreakData(id=$id, type=$type, position=$position, beacons=$beacons)"
    }
}
