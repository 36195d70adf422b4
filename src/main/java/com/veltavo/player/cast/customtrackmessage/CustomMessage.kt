/*
 * Turns audio and text tracks from custom cast messages into CastTrack values, and both
 * conversions use one role-mapping helper.
 */
package com.veltavo.player.cast.customtrackmessage

import com.veltavo.player.cast.data.CastTrack

/**
 * Compares the raw role string with each CastTrack.Role value; any string that matches none, such
 * as an unknown or empty role, becomes NONE instead of failing.
 */
private fun mapToCastRole(role: String): CastTrack.Role {
    return when (role) {
        CastTrack.Role.SUBTITLE.value -> CastTrack.Role.SUBTITLE
        CastTrack.Role.CLOSED_CAPTION.value -> CastTrack.Role.CLOSED_CAPTION
        CastTrack.Role.FORCED.value -> CastTrack.Role.FORCED
        CastTrack.Role.SUBTITLE_BURNED.value -> CastTrack.Role.SUBTITLE_BURNED
        CastTrack.Role.SDH.value -> CastTrack.Role.SDH
        CastTrack.Role.ORIGINAL.value -> CastTrack.Role.ORIGINAL
        CastTrack.Role.PROGRAM.value -> CastTrack.Role.PROGRAM
        CastTrack.Role.DESCRIPTIVE_AUDIO.value -> CastTrack.Role.DESCRIPTIVE_AUDIO
        CastTrack.Role.AMBIENT_SOUND.value -> CastTrack.Role.AMBIENT_SOUND
        else -> CastTrack.Role.NONE
    }
}

/**
 * A null displayName becomes an empty languageName; the language is copied as it is.
 */
fun CustomMessageAudioTrack.toCastTrack(): CastTrack {
    return CastTrack(
        languageCode = this.language,
        languageName = this.displayName ?: "",
        role = mapToCastRole(this.role)
    )
}

/**
 * Maps text tracks the same way as the audio conversion, but it is only visible inside the module.
 */
internal fun CustomMessageTextTrack.toCastTrack(): CastTrack {
    return CastTrack(
        languageCode = this.language,
        languageName = this.displayName ?: "",
        role = mapToCastRole(this.role)
    )
}
