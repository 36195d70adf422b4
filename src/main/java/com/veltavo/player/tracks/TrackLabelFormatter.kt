/*
 * Builds Track objects with user-facing labels from media3 Formats. createTrack classifies a
 * format by its sample MIME type and derives its role through the Format extensions.
 * buildTrackLabel then joins a name from resolveLabel with an optional localized accessibility
 * suffix. toMediaTrackType maps the player's track types back to media3 constants.
 */
package com.veltavo.player.tracks

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import com.veltavo.player.R
import java.util.Locale

internal class TrackLabelFormatter(private val context: Context) {

    internal fun createTrack(format: Format, useManifestLabels: Boolean): Track {
        // The id is the format's language, so two tracks in the same language get the same id.
        val id = format.language.orEmpty()
        val track: Track = when (getTrackType(format)) {
            C.TRACK_TYPE_AUDIO -> {
                val role = format.getAudioRole()
                // Descriptive audio, or closed captions in the text branch, decides whether the
                // accessibility suffix is added.
                val localizedLabel = buildTrackLabel(format, useManifestLabels, role.isDescriptiveAudio())
                Track.AudioTrack(id, localizedLabel, role)
            }
            C.TRACK_TYPE_TEXT -> {
                val role = format.getTextRole()
                val localizedLabel = buildTrackLabel(format, useManifestLabels, role.isClosedCaption())
                Track.TextTrack(id, localizedLabel, role)
            }
            else -> {
                // Video, image, unknown and null MIME types all end up here.
                // UnsupportedTrackException extends Throwable, so a catch of Exception does not
                // intercept it.
                throw UnsupportedTrackException("Only audio and caption track types are supported")
            }
        }
        return track
    }

    @VisibleForTesting
    internal fun getAccessibilityLabel(format: Format, hasAccessibilityFeatures: Boolean): String? {
        if (!hasAccessibilityFeatures) return null
        return when (getTrackType(format)) {
            C.TRACK_TYPE_AUDIO -> {
                context.getString(R.string.accessibility_audio_description)
            }
            C.TRACK_TYPE_TEXT -> {
                context.getString(R.string.accessibility_closed_caption)
            }
            else -> {
                null
            }
        }
    }

    @VisibleForTesting
    internal fun buildTrackLabel(format: Format, useManifestLabels: Boolean, hasAccessibilityFeatures: Boolean): String {
        val localizedLabel = resolveLabel(format.label, format.language, useManifestLabels)
        val accessibilityLabel = getAccessibilityLabel(format, hasAccessibilityFeatures)?.let {
            " $it"
        }.orEmpty()
        return "$localizedLabel$accessibilityLabel"
    }

    @VisibleForTesting
    internal fun getLanguageDisplayName(languageCode: String?): String? {
        // Returns null when the locale has no display name or the display name is just the raw language code.
        return Locale.forLanguageTag(languageCode.orEmpty())
            .takeIf {
                it.displayName.isNotBlank() && it.displayName != languageCode
            }?.let { it.getDisplayName(it) }?.lowercase(Locale.ROOT)?.capitalize()
    }

    @VisibleForTesting
    internal fun resolveLabel(label: String?, languageCode: String?, useManifestLabels: Boolean): String {
        return if (useManifestLabels) {
            label ?: getLanguageDisplayName(languageCode)
        } else {
            getLanguageDisplayName(languageCode) ?: label
        }.orEmpty()
    }

    /**
     * A null sample MIME type yields C.TRACK_TYPE_UNKNOWN, which createTrack rejects.
     */
    private fun getTrackType(format: Format) = MimeTypes.getTrackType(format.sampleMimeType)

    internal fun toMediaTrackType(type: Track.TrackType): Int {
        // This when is exhaustive over the enum, so adding a TrackType will not compile until it
        // is mapped here.
        return when (type) {
            Track.TrackType.AUDIO -> C.TRACK_TYPE_AUDIO
            Track.TrackType.CAPTION -> C.TRACK_TYPE_TEXT
            Track.TrackType.VIDEO -> C.TRACK_TYPE_VIDEO
            Track.TrackType.IMAGE -> C.TRACK_TYPE_IMAGE
        }
    }
}
