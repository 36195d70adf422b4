package com.veltavo.player.tracks

import kotlinx.serialization.Serializable

/**
 * An audio or text track of the stream that the user can select, named by its language and a
 * display label.
 */
sealed class Track {
    abstract val language: String
    abstract val label: String

    /** Role of a text track: what its text is for. */
    @Serializable
    enum class CaptionRole {
        SUBTITLE,
        SUBTITLE_BURNED,
        SDH,
        CLOSED_CAPTION,
        FORCED
    }

    /** Role of an audio track. */
    @Serializable
    enum class AudioRole {
        PROGRAM,
        ORIGINAL,
        DESCRIPTIVE_AUDIO,
        AMBIENT_SOUND
    }

    enum class TrackType {
        AUDIO,
        CAPTION,
        VIDEO,
        IMAGE
    }

    data class TextTrack(
        override val language: String,
        override val label: String,
        val role: CaptionRole
    ) : Track()

    data class AudioTrack(
        override val language: String,
        override val label: String,
        val audioRole: AudioRole,
        val forcedTextLanguage: String? = null
    ) : Track() {
        val role: AudioRole get() = audioRole
    }
}
