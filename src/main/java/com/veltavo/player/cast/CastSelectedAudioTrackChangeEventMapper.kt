/*
 * Converts a Cast audio track change into the shared SelectedAudioTrackChangeEvent, passing the
 * nullable track through unchanged.
 */
@file:JvmName("CastSelectedAudioTrackChangeEventKt")

package com.veltavo.player.cast

import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent

internal fun CastSelectedAudioTrackChangeEvent.toSelectedAudioTrackChangeEvent(): SelectedAudioTrackChangeEvent {
    return SelectedAudioTrackChangeEvent(selectedAudioTrack)
}
