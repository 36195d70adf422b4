package com.veltavo.player.cast.customtrackmessage

import kotlinx.serialization.Serializable

/**
 * Text track selection data sent while casting.
 * #textTrack# is optional and may be null.
 */
@Serializable
internal data class CastTextTrackSelectData(
    private val type: String,
    private val textTrack: CustomMessageTextTrack? = null,
)
