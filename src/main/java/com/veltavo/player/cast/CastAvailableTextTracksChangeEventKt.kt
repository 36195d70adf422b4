/*
 * Converts a cast text track event into the common player event.
 */
package com.veltavo.player.cast

import com.veltavo.player.common.events.AvailableTextTracksChangeEvent

internal fun CastAvailableTextTracksChangeEvent.toAvailableTextTracksChangeEvent() =
    AvailableTextTracksChangeEvent(availableTextTracks)
