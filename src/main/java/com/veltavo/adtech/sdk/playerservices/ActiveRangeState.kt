/*
 * A two-state holder, unknown or active with its range, for the player's current timeline range.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.models.timeline.Range

/**
 * The range the playhead is in, as the player reports it; UNKNOWN until the first report.
 */
sealed class ActiveRangeState {
    data object UNKNOWN : ActiveRangeState()

    data class Active(val range: Range) : ActiveRangeState()
}
