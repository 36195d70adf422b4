/*
 * Cast custom message reporting a text track change; "TEXT_TRACK_UPDATE" identifies it under
 * polymorphic serialization, and textTrack may be null.
 */
package com.veltavo.player.cast.customtrackmessage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("TEXT_TRACK_UPDATE")
internal data class TextTrackUpdateCastMessage(
    val type: String,
    val textTrack: CustomMessageTextTrack? = null
) : CastCustomMessageResponse()
