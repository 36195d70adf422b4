/*
 * Converts a Cast text track change into the shared SelectedTextTrackChangeEvent, passing the
 * nullable track through unchanged.
 */
@file:JvmName("CastSelectedTextTrackChangeEventKt")

package com.veltavo.player.cast

import com.veltavo.player.common.events.SelectedTextTrackChangeEvent

internal fun CastSelectedTextTrackChangeEvent.toSelectedTextTrackChangeEvent(): SelectedTextTrackChangeEvent {
    return SelectedTextTrackChangeEvent(selectedTextTrack)
}
