/*
 * Maps media3 Format flags to the player's audio and caption roles and back. It also emits track
 * changes into a BehaviorSubject, but only when the track differs from the last one.
 */
package com.veltavo.player.tracks

import androidx.annotation.VisibleForTesting
import androidx.media3.common.C
import androidx.media3.common.Format
import io.reactivex.subjects.BehaviorSubject

@VisibleForTesting
internal fun Format.getAudioRole(): Track.AudioRole {
    // A set accessibility channel also counts as descriptive audio, even without the
    // describes-video role flag.
    return if (isDescriptiveAudio() || hasDisplayRate()) {
        Track.AudioRole.DESCRIPTIVE_AUDIO
    } else {
        Track.AudioRole.ORIGINAL
    }
}

@VisibleForTesting
internal fun Format.getTextRole(): Track.CaptionRole {
    // The forced check comes first, so a format that is both forced and captioned is FORCED.
    return if (isForcedRole()) {
        Track.CaptionRole.FORCED
    } else if (isCaptionRole() || hasDisplayRate()) {
        Track.CaptionRole.CLOSED_CAPTION
    } else {
        Track.CaptionRole.SUBTITLE
    }
}

private fun Format.hasDisplayRate(): Boolean = accessibilityChannel != Format.NO_VALUE

private fun Format.isDescriptiveAudio() = (roleFlags and C.ROLE_FLAG_DESCRIBES_VIDEO) == C.ROLE_FLAG_DESCRIBES_VIDEO

private fun Format.isCaptionRole() = (roleFlags and C.ROLE_FLAG_CAPTION) == C.ROLE_FLAG_CAPTION

internal fun Format.isForcedRole() = (selectionFlags and C.SELECTION_FLAG_FORCED) == C.SELECTION_FLAG_FORCED

internal fun BehaviorSubject<TrackChange>.emitTrackChange(track: Track?, isUserSelection: Boolean) {
    // Null tracks are ignored. A track equal to the current one is not re-emitted, even if
    // isUserSelection differs.
    track?.let {
        if (it != this.value?.track) {
            this.onNext(TrackChange(it, isUserSelection))
        }
    }
}

@VisibleForTesting
internal fun Track.AudioRole.toAudioRoleFlags(): Int {
    return when (this) {
        Track.AudioRole.DESCRIPTIVE_AUDIO -> C.ROLE_FLAG_DESCRIBES_VIDEO
        else -> 0
    }
}

@Suppress("WhenWithOnlyDefault")
@VisibleForTesting
internal fun Track.CaptionRole.toTextRoleFlags(): Int {
    // FORCED has no role flag here and maps to 0.
    return when (this) {
        Track.CaptionRole.CLOSED_CAPTION -> C.ROLE_FLAG_CAPTION
        Track.CaptionRole.SUBTITLE -> C.ROLE_FLAG_SUBTITLE
        else -> 0
    }
}
