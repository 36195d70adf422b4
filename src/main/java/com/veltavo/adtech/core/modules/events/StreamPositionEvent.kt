/*
 * A single-property interface, so events and actions that point at a stream position can be
 * handled alike.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.StreamPosition

/**
 * An event or action that refers to a position in the stream.
 */
interface StreamPositionEvent {
    val streamPosition: StreamPosition
}
