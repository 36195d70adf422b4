/*
 * Holds a seek's window, current and requested playheads, and initiator.
 */
package com.veltavo.player.common.core

data class SeekRequest(
    val startMs: Long,
    val endMs: Long,
    val currentPlayheadMs: Long,
    val requestedPlayheadMs: Long,
    val seekInitiator: SeekInitiator
)
