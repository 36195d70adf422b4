package com.veltavo.player.ui.core.overlay

/**
 * Snapshot of one event key: the time of the last touch and how many events were recorded for it.
 */
data class EventRate(val latestEventTime: Long, val count: Int)
