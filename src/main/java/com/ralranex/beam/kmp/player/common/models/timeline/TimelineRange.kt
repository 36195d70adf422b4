/*
 * Timeline items carrying a flag that SimpleRange includes in equality.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

sealed interface TimelineRange : TimelineItem {
    val isFlagged: Boolean
}
