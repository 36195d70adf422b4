/*
 * Cast custom message carrying the audio and text track lists; "UPDATE_TRACK_LIST" identifies it
 * under polymorphic serialization, and both lists have no default.
 */
package com.veltavo.player.cast.customtrackmessage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("UPDATE_TRACK_LIST")
internal data class UpdateTrackListCastMessage(
    val type: String,
    val audioTracks: List<CustomMessageAudioTrack>,
    val textTracks: List<CustomMessageTextTrack>,
) : CastCustomMessageResponse()
