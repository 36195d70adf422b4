/*
 * A serializable response that pairs a type string with an audio track; its AUDIO_TRACK_UPDATE
 * serial name selects this class when decoding polymorphically.
 */
package com.veltavo.player.cast.customtrackmessage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("AUDIO_TRACK_UPDATE")
@Serializable
internal class AudioTrackUpdateCastMessage(
    val type: String,
    val audioTrack: CustomMessageAudioTrack
) : CastCustomMessageResponse()
