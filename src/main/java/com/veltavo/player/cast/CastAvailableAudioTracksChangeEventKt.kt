/*
 * Converts a cast audio track event into the common player event.
 */
package com.veltavo.player.cast

import com.veltavo.player.common.events.AvailableAudioTracksChangeEvent

internal fun CastAvailableAudioTracksChangeEvent.toAvailableAudioTracksChangeEvent() =
    AvailableAudioTracksChangeEvent(availableAudioTracks)
