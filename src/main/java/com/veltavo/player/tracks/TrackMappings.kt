/*
 * Converts track roles between the player's Track types and CastTrack roles, maps an accessibility
 * flag to a role, and compares tracks by language. The mappings toward CastTrack cover every Track
 * role without a fallback. The mappings back use ORIGINAL for audio and SUBTITLE for text whenever
 * the cast role has no counterpart of that kind. Language matching ignores case, may fall back to
 * comparing only the prefix, and isSimilarTo builds on it.
 */
package com.veltavo.player.tracks

import com.veltavo.player.cast.data.CastTrack

fun Track.toCastRole(): CastTrack.Role = when (this) {
    is Track.AudioTrack -> role.audioTrackTypeToRole()
    is Track.TextTrack -> role.textTrackTypeToRole()
}

/**
 * Only DESCRIPTIVE_AUDIO or ORIGINAL can come out of this; PROGRAM and AMBIENT_SOUND are never
 * produced.
 */
fun toAudioTrackType(hasAccessibilityFeatures: Boolean): Track.AudioRole = when (hasAccessibilityFeatures) {
    true -> Track.AudioRole.DESCRIPTIVE_AUDIO
    false -> Track.AudioRole.ORIGINAL
}

fun toTextTrackType(hasAccessibilityFeatures: Boolean): Track.CaptionRole = when (hasAccessibilityFeatures) {
    true -> Track.CaptionRole.CLOSED_CAPTION
    false -> Track.CaptionRole.SUBTITLE
}

/**
 * Returns the role as an untyped Enum, so callers can handle both kinds of track alike.
 */
fun Track.getRoleEnum(): Enum<*> = when (this) {
    is Track.AudioTrack -> this.role
    is Track.TextTrack -> this.role
}

fun Track.AudioRole.isDescriptiveAudio() = this == Track.AudioRole.DESCRIPTIVE_AUDIO
fun Track.CaptionRole.isClosedCaption() = this == Track.CaptionRole.CLOSED_CAPTION
/**
 * For an audio track, descriptive audio counts as the closed-caption equivalent; for a text track
 * only CLOSED_CAPTION counts, not SDH.
 */
fun Track.isClosedCaptionTrack() = when (this) {
    is Track.AudioTrack -> this.role.isDescriptiveAudio()
    is Track.TextTrack -> this.role.isClosedCaption()
}

/**
 * Only the part before the first delimiter on each side is compared: with "-" and "_", "en-US" and
 * "EN_GB" both reduce to "en" and match. split always yields at least one element, so index 0
 * exists even for an empty language.
 */
fun Track.matchesLanguagePrefix(language: String, vararg delimiters: String) = this.language
    .split(*delimiters, limit = 2)[0]
    .equals(language.split(*delimiters, limit = 2)[0], ignoreCase = true)

/**
 * The exact match is tried first; the prefix comparison runs only when that fails and fuzzy
 * matching is on. So "pt-BR" against "pt" is false by default and true with fuzzy matching.
 */
fun Track.matchesLanguage(language: String, useFuzzyMatching: Boolean = false) = this.language
    .equals(language, ignoreCase = true)
    .let { isEqual ->
        if (!isEqual && useFuzzyMatching) {
            matchesLanguagePrefix(language, "-", "_")
        } else {
            isEqual
        }
    }

fun CastTrack.Role.toAudioTrackTypeFromRole(): Track.AudioRole {
    return when (this) {
        CastTrack.Role.DESCRIPTIVE_AUDIO -> Track.AudioRole.DESCRIPTIVE_AUDIO
        CastTrack.Role.PROGRAM -> Track.AudioRole.PROGRAM
        CastTrack.Role.ORIGINAL -> Track.AudioRole.ORIGINAL
        CastTrack.Role.AMBIENT_SOUND -> Track.AudioRole.AMBIENT_SOUND
        else -> Track.AudioRole.ORIGINAL
    }
}

fun Track.AudioRole.audioTrackTypeToRole(): CastTrack.Role = when (this) {
    Track.AudioRole.DESCRIPTIVE_AUDIO -> CastTrack.Role.DESCRIPTIVE_AUDIO
    Track.AudioRole.ORIGINAL -> CastTrack.Role.ORIGINAL
    Track.AudioRole.PROGRAM -> CastTrack.Role.PROGRAM
    Track.AudioRole.AMBIENT_SOUND -> CastTrack.Role.AMBIENT_SOUND
}

fun Track.CaptionRole.textTrackTypeToRole(): CastTrack.Role = when (this) {
    Track.CaptionRole.FORCED -> CastTrack.Role.FORCED
    Track.CaptionRole.SUBTITLE -> CastTrack.Role.SUBTITLE
    Track.CaptionRole.CLOSED_CAPTION -> CastTrack.Role.CLOSED_CAPTION
    Track.CaptionRole.SUBTITLE_BURNED -> CastTrack.Role.SUBTITLE_BURNED
    Track.CaptionRole.SDH -> CastTrack.Role.SDH
}

fun CastTrack.Role.toTextTrackTypeFromRole(): Track.CaptionRole {
    return when (this) {
        CastTrack.Role.FORCED -> Track.CaptionRole.FORCED
        CastTrack.Role.CLOSED_CAPTION -> Track.CaptionRole.CLOSED_CAPTION
        CastTrack.Role.SUBTITLE -> Track.CaptionRole.SUBTITLE
        CastTrack.Role.SUBTITLE_BURNED -> Track.CaptionRole.SUBTITLE_BURNED
        CastTrack.Role.SDH -> Track.CaptionRole.SDH
        else -> Track.CaptionRole.SUBTITLE
    }
}

/**
 * Whether this track can stand in for [other]: the same kind of track and, with [isSameLanguage],
 * the same language (language variants included); without it, the very same language and label.
 */
fun Track.isSimilarTo(other: Track, isSameLanguage: Boolean): Boolean =
    this::class == other::class && if (isSameLanguage) {
        matchesLanguage(other.language, useFuzzyMatching = true)
    } else {
        // This branch needs an exact language, so "en-US" does not match "en" here, and the labels
        // must be exactly equal, with case taken into account.
        language.equals(other.language, ignoreCase = true) && label == other.label
    }
