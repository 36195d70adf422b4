/*
 * Converts player content metadata plus optional user track preferences into cast content data,
 * and cast metadata back into player content metadata. The extension helpers below decide which
 * preferred audio and text languages and roles are sent, returning null when a preference should
 * not be forwarded.
 */
package com.veltavo.player.castsender

import com.veltavo.player.cast.data.CastContentData
import com.veltavo.player.cast.data.CastContentMetadata
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.userpreferences.AudioTrackPreference
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.common.userpreferences.TextTrackPreference
import com.veltavo.player.tracks.Track

/**
 * A null preferences argument leaves all four default language and role fields null; otherwise the
 * audio language is the last entry of the preferred list.
 */
val contentMetadataMapper: (
    contentMetadata: ContentMetadata,
    playerUserPreferencesData: PlayerUserPreferencesData?
) -> CastContentData =
    { contentMetadata: ContentMetadata, playerUserPreferencesData: PlayerUserPreferencesData? ->
        with(contentMetadata) {
            CastContentData(
                contentId = id,
                contentUrl = "",
                streamType = if (initialStreamMode.isLiveContent) {
                    CastContentData.StreamType.Live
                } else {
                    CastContentData.StreamType.Buffered
                },
                metadata = CastContentData.Metadata(
                    title = title,
                    subtitle = subtitle,
                    images = images.map { CastContentData.Metadata.Image(it.src, it.width, it.height) },
                    startPositionMs = startPosition.startPositionInMsOrNull
                ),
                0L,
                mimeType = "video/mp4",
                collectionId = collectionId,
                programId = extras?.get("programId") as? String,
                defaultAudioLanguage = playerUserPreferencesData?.audio?.languages?.lastOrNull(),
                defaultTextLanguage = playerUserPreferencesData?.text?.getLanguageIfEnabled(),
                defaultAudioRole = playerUserPreferencesData?.audio?.getRoleIfDescriptive(),
                defaultTextRole = playerUserPreferencesData?.text?.getRoleIfEnabled()
            )
        }
    }

/**
 * Scalar fields are copied across unchanged, but images always come back as an empty list.
 */
private val castDataToContentMetaDataMapper: (castData: CastContentMetadata) -> ContentMetadata =
    {
        with(it) {
            ContentMetadata(
                id = id,
                title = title,
                subtitle = subtitle,
                collectionId = collectionId,
                videoAboutToEndMs = videoAboutToEndMs,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                heroImageUrl = heroImageUrl,
                images = emptyList(),
                extras = extras
            )
        }
    }

/**
 * A disabled preference yields null even when languages exist; an enabled one with an empty list
 * also yields null.
 */
internal fun TextTrackPreference.getLanguageIfEnabled(): String? =
    if (this.enabled) {
        this.languages.lastOrNull()
    } else {
        null
    }

/**
 * Any role other than descriptive audio yields null, so only that role is forwarded.
 */
internal fun AudioTrackPreference.getRoleIfDescriptive(): String? =
    if (this.role == Track.AudioRole.DESCRIPTIVE_AUDIO) {
        this.role.value()
    } else {
        null
    }

/**
 * Whenever text is enabled, the role value is returned, whichever role it is.
 */
internal fun TextTrackPreference.getRoleIfEnabled(): String? =
    if (enabled) role.value() else null
