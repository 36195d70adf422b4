/*
 * Declares marker types for what a module sends and receives, and a type for module events tied to
 * the playhead event that caused them.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.MediaPosition

/** What a module emits for the coordinator (a beacon to send). */
interface ModuleOutputEvent

/** What comes back to a module from its own work (a beacon acknowledged). */
interface ModuleInputEvent

/**
 * A module event tied to the playhead event that caused it, and its positions.
 */
interface PlaybackPositionEvent {
    /**
     * The playhead snapshot this module event was derived from; both position functions report
     * positions of that snapshot.
     */
    val playbackEvent: PlayheadEvents.PlayheadSnapshot

    /** The content position of the playhead event. */
    fun mediaPosition(): MediaPosition

    /** The stream position of the playhead event. */
    fun streamPosition(): MediaPosition
}
