package com.veltavo.player.ui.core.overlay

/** An overlay analytics event kind: its class and the overlay that sent it. */
data class EventRateKey(
    val name: String,
    val senderOverlayId: String
)

/** How often an event kind came and when it last came, in epoch milliseconds. */
data class EventRate(
    val latestEventTime: Long,
    val count: Int
)
