package com.veltavo.player.common.events

import com.veltavo.player.common.models.timeline.Range

/**
 * This event is emitted when there's a change of range of the content.
 */
data class ActiveRangeChangeEvent(
    val range: Range,
    val atRangeStart: Boolean
) : PlayheadAwareEvent() {

    /**
     * The override leaves out the playhead inherited from PlayheadAwareEvent, so the text shows
     * only the range and whether it is at the range start.
     */
    override fun toString(): String {
        return "ActiveRangeChangeEvent(range=$range, atRangeStart=$atRangeStart)"
    }

}
