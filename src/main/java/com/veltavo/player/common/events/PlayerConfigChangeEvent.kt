/*
 * Carries a snapshot of player configuration (offline mode, cast connection, user preferences and
 * mobile-network streaming) as a session-stamped event. Two events are equal when all four fields
 * match, and the session start time and id inherited from SessionAware take no part in equality or
 * hashing.
 */
package com.veltavo.player.common.events

import com.veltavo.player.cast.data.CastConnectionMetadata
import com.veltavo.player.common.userpreferences.PlayerUserPreferences

class PlayerConfigChangeEvent(
    val isOfflinePlayback: Boolean,
    val castConnectionMetadata: CastConnectionMetadata?,
    val userPreferences: PlayerUserPreferences?,
    val streamOverMobileNetwork: Boolean
) : SessionAware() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayerConfigChangeEvent) return false

        if (isOfflinePlayback != other.isOfflinePlayback) return false
        if (castConnectionMetadata != other.castConnectionMetadata) return false
        if (userPreferences != other.userPreferences) return false
        if (streamOverMobileNetwork != other.streamOverMobileNetwork) return false

        return true
    }

    override fun hashCode(): Int {
        // Booleans hash as 1 or 0 and nulls as 0, folded with a 31 multiplier; for example,
        // offline true with both nullables null and streaming false gives 1, then 31, then 961,
        // then 29791.
        var result = if (isOfflinePlayback) 1 else 0
        result = 31 * result + (castConnectionMetadata?.hashCode() ?: 0)
        result = 31 * result + (userPreferences?.hashCode() ?: 0)
        result = 31 * result + (if (streamOverMobileNetwork) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PlayerConfigChangeEvent(" +
            "isOfflinePlayback=$isOfflinePlayback, " +
            "castConnectionMetadata=$castConnectionMetadata, " +
            "userPreferences=$userPreferences, " +
            "streamOverMobileNetwork=$streamOverMobileNetwork" +
            ")"
    }
}
