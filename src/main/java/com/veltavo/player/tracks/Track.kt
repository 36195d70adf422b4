/*
 * Models selectable tracks as a sealed class with audio and text data classes, converts cast
 * receiver tracks into them, and compares tracks by kind, language and role. Because id is the
 * language code, two tracks of one kind and language share an id even when their roles differ.
 */
package com.veltavo.player.tracks

import com.veltavo.player.cast.data.CastTrack
import kotlinx.serialization.Serializable

/**
 * An audio or text track of the stream that the user can select, named by its language and a
 * display label.
 */
sealed class Track {
    abstract val language: String
    abstract val label: String

    /** The id a track is selected by: its language code, as the track list reports it. */
    val id: String get() = language

    /**
     * Compares manifest tracks with the stream-info tracks they stand for.
     */
    object TrackMatcher {
        /** Same kind of track, same language (case ignored) and same role. */
        fun matches(first: Track, second: Track): Boolean =
            first::class == second::class &&
                first.language.equals(second.language, ignoreCase = true) &&
                first.getRoleEnum() == second.getRoleEnum()

        /**
         * Returns a copy with only the language changed, so label and role are kept; the when
         * needs no else branch because Track is sealed.
         */
        fun withLanguage(track: Track, language: String): Track = when (track) {
            is AudioTrack -> track.copy(language = language)
            is TextTrack -> track.copy(language = language)
        }
    }

    companion object {
        /**
         * The track a cast receiver reports, as a [type] track; null for [CastTrack.NONE] and for
         * types a receiver has no tracks of.
         */
        fun fromCastTrack(castTrackToConvert: CastTrack, type: TrackType): Track? = castTrackToConvert.toTrack(type)

        /**
         * NONE is checked first, so it never becomes a track, and the VIDEO and IMAGE types fall
         * through to null. Example: an AUDIO cast track becomes AudioTrack(languageCode,
         * languageName, its role mapped to an AudioRole).
         */
        private fun CastTrack.toTrack(type: TrackType): Track? = when {
            this == CastTrack.NONE -> null
            type == TrackType.AUDIO ->
                AudioTrack(languageCode, languageName, role.toAudioTrackTypeFromRole())
            type == TrackType.CAPTION ->
                TextTrack(languageCode, languageName, role.toTextTrackTypeFromRole())
            else -> null
        }
    }

    /** Role of a text track: what its text is for. */
    @Serializable
    enum class CaptionRole {
        SUBTITLE,
        SUBTITLE_BURNED,
        SDH,
        CLOSED_CAPTION,
        FORCED;

        /** The role's name as a cast receiver knows it. */
        fun value(): String = textTrackTypeToRole().value
    }

    /** Role of an audio track. */
    @Serializable
    enum class AudioRole {
        PROGRAM,
        ORIGINAL,
        DESCRIPTIVE_AUDIO,
        AMBIENT_SOUND;

        /** The role's name as a cast receiver knows it. */
        fun value(): String = audioTrackTypeToRole().value
    }

    /**
     * VIDEO and IMAGE exist here, but fromCastTrack turns them into no track.
     */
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

    /**
     * forcedTextLanguage defaults to null and is not part of TrackMatcher's comparison.
     */
    data class AudioTrack(
        override val language: String,
        override val label: String,
        val audioRole: AudioRole,
        val forcedTextLanguage: String? = null
    ) : Track() {
        /**
         * role reads audioRole, so audio tracks have the same property name that text tracks have.
         */
        val role: AudioRole get() = audioRole
    }
}
