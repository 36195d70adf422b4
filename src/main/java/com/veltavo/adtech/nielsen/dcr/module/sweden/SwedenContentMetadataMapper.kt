/*
 * Builds the Swedish content metadata for a loaded video. resolveStreamId picks the asset id from
 * the stream type, and buildContentMetadata combines it with program titles, a hashed user id,
 * channel-map lookups and package and playback flags. Both functions use the delineation id,
 * falling back to the video id, as the key for simulcast ids and for the channel map.
 */
package com.veltavo.adtech.nielsen.dcr.module.sweden

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.nielsen.dcr.NielsenConfig
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.common.extensions.md5
import com.veltavo.adtech.nielsen.dcr.domain.sweden.NielsenContentMetadataSE
import com.veltavo.adtech.nielsen.dcr.domain.toYesNo
import com.veltavo.adtech.nielsen.dcr.module.nielsenLimitedText
import com.veltavo.adtech.nielsen.dcr.module.nielsenProgramDuration
import com.veltavo.adtech.nielsen.dcr.module.nielsenTitle

/**
 * Simulcast prefixes the delineation id, so "abc" gives "simulcast_abc", or uses videoId when
 * there is none. Startover prefixes the channel code the same way unless it is null or
 * "discovery_online", then falls back to adContentId and finally videoId. VOD uses adContentId or
 * videoId.
 */
internal fun resolveStreamId(loadedMetadata: LoadedMetadata, delineationId: String?): String {
    return when (loadedMetadata.streamType) {
        StreamType.SIMULCAST -> delineationId?.let { "simulcast_$it" } ?: loadedMetadata.videoId
        StreamType.STARTOVER -> loadedMetadata.videoMetadata.channelCode?.takeIf { it != "discovery_online" }
            ?.let { "simulcast_${loadedMetadata.videoMetadata.channelCode}" }
            ?: loadedMetadata.videoMetadata.adContentId ?: loadedMetadata.videoId
        StreamType.VOD -> loadedMetadata.videoMetadata.adContentId ?: loadedMetadata.videoId
    }
}

internal fun buildContentMetadata(
    sessionMetadata: SessionMetadata,
    loadedMetadata: LoadedMetadata,
    nielsenConfig: NielsenConfig,
    programMetadata: ProgramMetadata,
): NielsenContentMetadataSE {
    val videoMetadata = loadedMetadata.videoMetadata
    val delineationId = videoMetadata.deliniationId
    // Simulcast keeps the program metadata passed in as it is. Other stream types derive title,
    // subtitle and duration from the video metadata, and the passed duration only feeds
    // nielsenProgramDuration.
    val programTitle = when (loadedMetadata.streamType) {
        StreamType.SIMULCAST -> programMetadata
        else -> {
            val title = videoMetadata.nielsenTitle(nielsenConfig.maxQueueSize)
            val limitedTitle = videoMetadata.nielsenLimitedText(nielsenConfig.maxQueueSize)
            ProgramMetadata(
                title = title,
                subtitle = limitedTitle,
                duration = loadedMetadata.nielsenProgramDuration(programMetadata.duration)
            )
        }
    }
    val assetId = resolveStreamId(loadedMetadata, delineationId)
    // userid is the MD5 of userId, or of email when userId is null, and empty without a user.
    // Premium means no package is FREE or REGISTERED, so an empty package list also counts as
    // premium. The subbrand lookup gets true as its second argument for simulcast and startover. A
    // missing channel map leaves clientpassparam and subbrand empty.
    return NielsenContentMetadataSE(
        type = "content",
        assetid = assetId,
        program = programTitle.title,
        title = programTitle.subtitle,
        length = programTitle.duration,
        userid = sessionMetadata.user?.let { it.userId ?: it.email }?.md5().orEmpty(),
        clientpassparam = nielsenConfig.channelMap?.getClientPassParam(delineationId ?: loadedMetadata.videoId).orEmpty(),
        ispremiumcontent = videoMetadata.videoContentPackages.none { it == VideoMetadata.PackageType.FREE || it == VideoMetadata.PackageType.REGISTERED }.toYesNo(),
        isautoplay = (loadedMetadata.playbackInfo == PlaybackStartType.AUTO || loadedMetadata.playbackInfo == PlaybackStartType.CONTINUOUS).toYesNo(),
        plugv = nielsenConfig.appVersion,
        playerv = "Sonic",
        subbrand =  nielsenConfig.channelMap?.getSubbrand(
            delineationId ?: loadedMetadata.videoId,
            loadedMetadata.streamType == StreamType.SIMULCAST || loadedMetadata.streamType == StreamType.STARTOVER
        ) ?: ""
    )
}
