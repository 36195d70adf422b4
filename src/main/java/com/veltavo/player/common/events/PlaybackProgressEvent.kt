/*
 * Wraps playhead data in a session-stamped event whose equality, hash and text depend only on
 * playheadData, not on the session fields inherited from SessionAware.
 */
package com.veltavo.player.common.events

import com.veltavo.player.common.models.PlayheadData

class PlaybackProgressEvent(val playheadData: PlayheadData) : SessionAware() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaybackProgressEvent) return false

        if (playheadData != other.playheadData) return false

        return true
    }

    override fun hashCode(): Int {
        return playheadData.hashCode()
    }

    override fun toString(): String {
        return "PlaybackProgressEvent(playheadData=$playheadData)"
    }
}
