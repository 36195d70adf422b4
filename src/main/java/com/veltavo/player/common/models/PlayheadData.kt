package com.veltavo.player.common.models

/**
 * Playhead snapshot of the player: position in the stream, position in the content (ads excluded)
 * and the wall clock value that comes with it, all in milliseconds. -1 values mean no player.
 */
data class PlayheadData(
    val streamPlayheadMs: Long,
    val contentPlayheadMs: Long,
    val wallClock: Long
)
