/*
 * Gives every positioned event one timestamp rule: timestampMillis defaults to the program
 * date-time in milliseconds, not the stream position, unless an implementer overrides it.
 */
package com.veltavo.adtech.core.coordinator.events

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

/**
 * A player event that happened at a stream [position]; [pdt] is the program date-time there.
 */
interface PositionedEvent {
    val position: MediaPosition
    val pdt: Duration

    /** When the event happened, in milliseconds: its program date-time. */
    val timestampMillis: Long
        get() = pdt.millis
}
