/*
 * Turns the loaded track's metadata into Denmark Nielsen content metadata, choosing the program
 * fields, ad load type and playback start offset from the stream type. The single method keeps no
 * state: the caller passes the start timestamp, character limit, channel map and current program
 * metadata, and each call returns a new object. Station id and sub-brand come from channel map
 * lookups keyed by the video's channel identifiers.
 */
package com.veltavo.adtech.nielsen.dcr.module.denmark

import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.VideoMetadata.VideoType
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.nielsen.dcr.domain.ChannelMap
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.Metadata.Content.AdLoadType
import com.veltavo.adtech.nielsen.dcr.domain.TimestampConverter
import com.veltavo.adtech.nielsen.dcr.domain.YesNoFactory
import com.veltavo.adtech.nielsen.dcr.domain.denmark.NielsenContentMetadataDK
import com.veltavo.adtech.nielsen.dcr.module.nielsenAirDate
import com.veltavo.adtech.nielsen.dcr.module.nielsenFullEpisodeFlag
import com.veltavo.adtech.nielsen.dcr.module.nielsenLimitedText
import com.veltavo.adtech.nielsen.dcr.module.nielsenProgramDuration
import com.veltavo.adtech.nielsen.dcr.module.nielsenTitle

/**
 * Maps the currently playing track to Nielsen's concept of [NielsenContentMetadataDK]
 *
 * This logic depends on the current stream type, which could be simulcast, vod or startover.
 */
internal object DenmarkContentMetadataMapper {

    fun buildContentMetadata(
        loadedMetadata: LoadedMetadata,
        startTimestampMs: Long,
        characterLimit: Int,
        channelMap: ChannelMap,
        programMetadata: ProgramMetadata
    ): NielsenContentMetadataDK {

        // Every stream type except VOD counts as live, so STARTOVER and SIMULCAST both give true;
        // this one flag drives the start offset, the sub-brand lookup and islivestn.
        val isLive = loadedMetadata.streamType != StreamType.VOD

        // Live streams report the converted section start timestamp as pbstarttm; VOD always
        // reports 0.
        val timeOffset = when (isLive) {
            true -> {
                TimestampConverter.convert(startTimestampMs)
            }
            else -> 0L
        }

        val videoMetadata: VideoMetadata = loadedMetadata.videoMetadata

        // Dynamic ad insertion applies only to VOD whose content type is not LIVE; VOD typed LIVE,
        // STARTOVER and SIMULCAST all give LINEAR.
        val adLoadType = if (loadedMetadata.streamType == StreamType.VOD && videoMetadata.videoContentType != VideoType.LIVE) {
            AdLoadType.DYNAMIC_AD_INSERTION
        } else {
            AdLoadType.LINEAR
        }

        // The when has no else branch, so it must cover every StreamType; a new stream type will
        // not compile until it gets a branch here.
        val metadata = when (loadedMetadata.streamType) {
            StreamType.STARTOVER -> {
                // Startover uses the show title as both program and title, or an empty string when
                // the show title is null.
                val title = videoMetadata.showTitle ?: ""
                ProgramMetadata(title, title, loadedMetadata.nielsenProgramDuration(programMetadata.duration))
            }
            StreamType.VOD -> {
                // VOD builds title and subtitle through the length-limited helpers; both
                // non-simulcast branches derive the duration from the passed-in program duration.
                val title = videoMetadata.nielsenTitle(characterLimit)
                val subtitle = videoMetadata.nielsenLimitedText(characterLimit)
                ProgramMetadata(
                    title,
                    subtitle,
                    duration = loadedMetadata.nielsenProgramDuration(programMetadata.duration),
                )
            }
            StreamType.SIMULCAST -> {
                // Keep the program metadata that was passed in
                programMetadata
            }
        }

        // Prefers channelId, then channelCode, then an empty string; with channelId null and
        // channelCode set, the channel code keys both lookups.
        val stationKey = videoMetadata.channelId ?: videoMetadata.channelCode ?: ""

        return NielsenContentMetadataDK(
            type = "content",
            assetid = loadedMetadata.videoId,
            program = metadata.title,
            title = metadata.subtitle,
            length = metadata.duration,
            airdate = videoMetadata.nielsenAirDate(),
            isfullepisode = loadedMetadata.nielsenFullEpisodeFlag(),
            adloadtype = adLoadType,
            subbrand = channelMap.getSubbrand(stationKey, isLive),
            stationId = channelMap.getStationId(stationKey),
            islivestn = YesNoFactory.fromBoolean(isLive),
            pbstarttm = timeOffset
        )
    }
}
