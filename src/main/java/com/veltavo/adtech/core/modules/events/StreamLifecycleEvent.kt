/*
 * Marker interfaces only; StreamEvent.Start is the event that implements StreamBoundaryEvent.
 */
package com.veltavo.adtech.core.modules.events

/**
 * Events of a stream's life; a [StreamBoundaryEvent] starts a new individual stream.
 */
interface StreamLifecycleEvent {
    interface StreamBoundaryEvent : StreamLifecycleEvent
}
