/*
 * Turns player content metadata, stream info and DRM events into the VideoData and DrmData models,
 * reading period values from the first period typed main, and maps stream types and DRM levels to
 * fixed label strings.
 */
package com.veltavo.mux.utils

import androidx.annotation.VisibleForTesting
import com.veltavo.mux.config.MuxConfig
import com.veltavo.mux.model.DrmData
import com.veltavo.mux.model.VideoData
import com.veltavo.player.common.events.DrmConfigurationChangedEvent
import com.veltavo.player.common.events.DrmLevel
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.StreamInfo

// Packaging profile of the main period, or an empty string
internal fun StreamInfo?.getMainPackagingProfile(): String {
    // A main period without a profile is skipped, so a later main period can still supply one; a
    // null receiver or no match gives an empty string.
    return this?.periods?.find {
        it.type == "main" && it.packagingProfile != null
    }?.packagingProfile ?: ""
}

private fun isLiveContent(contentMetadata: ContentMetadata, streamInfo: StreamInfo?): Boolean {
    // Stream info, when present, overrides the initial stream mode.
    return if (streamInfo != null) {
        streamInfo.streamMode.isLiveContent
    } else {
        contentMetadata.initialStreamMode.isLiveContent
    }
}

fun createVideoData(
    contentMetadata: ContentMetadata,
    streamInfo: StreamInfo? = null,
    duration: Long? = null,
): VideoData {
    // A null duration becomes 0 and the description is always empty; isLive reads only the initial
    // stream mode, whereas the subtitle goes through isLiveContent, which prefers the stream info
    // mode.
    return VideoData(
        id = contentMetadata.id,
        title = contentMetadata.originalTitle,
        subtitle = getContentSubtitle(contentMetadata, streamInfo),
        duration = duration ?: 0,
        description = "",
        encoding = buildEncodingPlatform(contentMetadata, streamInfo),
        cdn = streamInfo?.cdn ?: "",
        sourceUrl = streamInfo?.url ?: "",
        isLive = contentMetadata.initialStreamMode.isLiveContent,
        packagingProfile = streamInfo.getMainPackagingProfile()
    )
}

@VisibleForTesting
internal fun buildEncodingPlatform(
    contentMetadata: ContentMetadata,
    streamInfo: StreamInfo?
): String {
    // For example, a base profile P from MuxConfig and a main period platform E give P-E; with no
    // such period or null stream info the base profile is returned unchanged.
    var encodingProfile: String =
        MuxConfig.getEncodingProfile(contentMetadata.initialStreamMode.isLiveContent)

    streamInfo.apply {
        this?.periods?.find {
                it.type == "main" && it.encodingPlatform != null
            }
            ?.let {
                encodingProfile += "-${it.encodingPlatform}"
            }
    }

    return encodingProfile
}

private fun getContentSubtitle(
    contentMetadata: ContentMetadata,
    streamInfo: StreamInfo?
): String? {
    var contentSubtitle: String? = contentMetadata.originalSubtitle

    // For live content a String CHANNEL_NAME extra replaces the subtitle; a missing or non-String
    // extra leaves originalSubtitle, which may be null.
    if (isLiveContent(contentMetadata, streamInfo)) {
        (contentMetadata.extras?.get("CHANNEL_NAME") as? String)?.let {
            contentSubtitle = it
        }
    }
    return contentSubtitle
}

internal fun StreamInfo.Type.getStreamTypeName(): String {
    return when (this) {
        StreamInfo.Type.PRIMARY -> "primary_stream"
        StreamInfo.Type.FALLBACK -> "secondary_stream"
    }
}

internal fun DrmConfigurationChangedEvent.getDrmTypeName(): String {
    return when (this.securityLevel) {
        DrmLevel.WIDEVINE_L1 -> "widevine-l1"
        DrmLevel.WIDEVINE_L2 -> "widevine-l2"
        DrmLevel.WIDEVINE_L3 -> "widevine-l3"
        DrmLevel.DRM_FREE -> "drm-free"
        // UNKNOWN maps to the generic widevine label rather than a specific level.
        DrmLevel.UNKNOWN -> "widevine"
    }
}

internal fun createDrmData(
    sessionId: String,
    drmConfigurationChangedEvent: DrmConfigurationChangedEvent
) = DrmData(viewerSessionId = sessionId, drmName = drmConfigurationChangedEvent.getDrmTypeName())
