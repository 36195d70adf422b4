package com.veltavo.player.manifest.timeline

/**
 * A playback position within the period it falls in: [period] is the time from that period's
 * start in milliseconds, [periodUid] the period's uid in the player timeline.
 */
internal data class PeriodPosition(val period: Long, val periodUid: Any)
