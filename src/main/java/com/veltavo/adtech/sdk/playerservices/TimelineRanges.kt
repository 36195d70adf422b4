/*
 * Collects the leaf ranges of a range tree, depth first, in child order.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.models.timeline.Range

internal fun Range.flattenRanges(): List<Range> {
    return if (this.children.isEmpty()) {
        listOf(this)
    } else {
        this.children.map { it.flattenRanges() }.flatten()
    }
}
