/*
 * Pairs an event's stream time with the playback position at that moment, and declares the marker
 * types for events placed in time and for module output. EventSource and Event declare no members;
 * they exist only to type events.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.MediaPosition

/**
 * When an event happened: the stream time it carries and the playback position (stream and
 * content) at that moment.
 */
data class EventTiming(
    val timestamp: MediaPosition,
    val playbackPosition: PlaybackPosition,
)

/**
 * An event placed in the stream's time, with the timing of the event that caused it.
 */
interface TimedEvent {
    /**
     * Implementers supply both the timing of the event that caused them and their own timestamp.
     */
    val eventTiming: EventTiming
    val timestamp: MediaPosition
}

/**
 * What a module emits as a signal or result of one of the coordinator's events (an ad, a pod, a
 * beacon of them); the types of a module's output implement it to say they carry such a source.
 */
interface EventSource

/**
 * An event a module reports about its own work (a beacon acknowledged), as opposed to a signal.
 */
interface Event : EventSource
