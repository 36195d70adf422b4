package com.veltavo.adtech.nielsen.dcr.module.sweden

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.nielsen.dcr.NielsenConfig
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.hashMD5
import com.veltavo.adtech.nielsen.dcr.domain.sweden.NielsenContentMetadataSE
import com.veltavo.adtech.nielsen.dcr.domain.toYesNo
import com.veltavo.adtech.nielsen.dcr.module.nielsenLimitedText
import com.veltavo.adtech.nielsen.dcr.module.nielsenProgramDuration
import com.veltavo.adtech.nielsen.dcr.module.nielsenTitle

/**
 * Picks the asset id: simulcast uses the delineation id, startover uses the network id unless it
 * is "discovery_online", and every path falls back to the video id.
 */
internal fun resolveStreamId(loadedMetadata: LoadedMetadata, delineationId: String?): String {
    return when (loadedMetadata.streamType) {
        StreamType.SIMULCAST -> delineationId?.let { "simulcast_$it" } ?: loadedMetadata.videoId
        // Startover on a real network reports as that network's simulcast stream, so startover and
        // live viewing share one asset id.
        StreamType.STARTOVER -> loadedMetadata.videoMetadata.networkId?.takeIf { it != "discovery_online" }
            ?.let { "simulcast_${loadedMetadata.videoMetadata.networkId}" }
            ?: loadedMetadata.videoMetadata.contentId ?: loadedMetadata.videoId
        StreamType.VOD -> loadedMetadata.videoMetadata.contentId ?: loadedMetadata.videoId
    }
}

internal fun buildContentMetadata(
    sessionMetadata: SessionMetadata,
    loadedMetadata: LoadedMetadata,
    nielsenConfig: NielsenConfig,
    programMetadata: ProgramMetadata,
): NielsenContentMetadataSE {
    val videoMetadata = loadedMetadata.videoMetadata
    val delineationId = videoMetadata.delineationId
    // Simulcast takes the program metadata as given; the other stream types rebuild title and
    // program from the video metadata, limited by maxQueueSize.
    val programTitle = when (loadedMetadata.streamType) {
        StreamType.SIMULCAST -> programMetadata
        else -> {
            val title = nielsenTitle(videoMetadata, nielsenConfig.maxQueueSize)
            val limitedTitle = nielsenLimitedText(videoMetadata, nielsenConfig.maxQueueSize)
            ProgramMetadata(
                program = title,
                title = limitedTitle,
                length = loadedMetadata.nielsenProgramDuration(programMetadata.duration)
            )
        }
    }
    val assetId = resolveStreamId(loadedMetadata, delineationId)
    return NielsenContentMetadataSE(
        type = "content",
        assetid = assetId,
        program = programTitle.program,
        title = programTitle.title,
        length = programTitle.length,
        hEM = sessionMetadata.user?.let { it.userId ?: it.fallbackUserId }?.let(::hashMD5).orEmpty(),
        clientpass = nielsenConfig.channelMap?.getClientPassParam(delineationId ?: videoMetadata.id).orEmpty(),
        premium = videoMetadata.accessLevels.none { it == VideoMetadata.Access.FREE || it == VideoMetadata.Access.REGISTERED }.toYesNo(),
        autoplay = (loadedMetadata.playbackStartType == PlaybackStartType.AUTO || loadedMetadata.playbackStartType == PlaybackStartType.CONTINUOUS).toYesNo(),
        appId = nielsenConfig.apiKey,
        provider = "Sonic",
        subbrand =  nielsenConfig.channelMap?.getSubbrand(
            delineationId ?: videoMetadata.id,
            loadedMetadata.streamType == StreamType.SIMULCAST || loadedMetadata.streamType == StreamType.STARTOVER
        ) ?: ""
    )
}
