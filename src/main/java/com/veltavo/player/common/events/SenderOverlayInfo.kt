/*
 * Pairs a sender overlay id with a nanosecond timestamp, and is open for subclassing.
 */
package com.veltavo.player.common.events

open class SenderOverlayInfo(
    val senderOverlayId: String,
    val timestampNs: Long
)
