/*
 * Declares conversions between stream-time and content-time milliseconds; the optional timeline
 * defaults to null.
 */
package com.veltavo.player.timeline

import com.veltavo.player.common.models.timeline.Timeline

interface PlayerTimeConverter {
    fun toContentTime(positionInStreamTimeMs: Long, timeline: Timeline? = null): Long

    fun toStreamTime(positionInContentTimeMs: Long, timeline: Timeline? = null): Long
}
