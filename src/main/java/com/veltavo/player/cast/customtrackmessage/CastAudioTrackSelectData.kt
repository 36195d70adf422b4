/*
 * A serializable pairing of a type string with the audio track to select.
 */
package com.veltavo.player.cast.customtrackmessage

import kotlinx.serialization.Serializable

@Serializable
internal data class CastAudioTrackSelectData(val type: String, val audioTrack: CustomMessageAudioTrack)
