/*
 * Turns the loaded track's metadata into Poland Nielsen content metadata, choosing the program
 * fields, ad load type and playback start offset from the stream type. The single method keeps no
 * state: the caller passes the start timestamp, character limit, channel map and current program
 * metadata, and gets a new object each call. Station id and sub-brand are looked up by the video's
 * channel code alone.
 */
package com.veltavo.adtech.nielsen.dcr.module.poland

import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.VideoMetadata.VideoType
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.nielsen.dcr.domain.ChannelMap
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload.Metadata.Content.AdLoadType
import com.veltavo.adtech.nielsen.dcr.domain.TimestampConverter
import com.veltavo.adtech.nielsen.dcr.domain.YesNoFactory
import com.veltavo.adtech.nielsen.dcr.domain.poland.NielsenContentMetadataPL
import com.veltavo.adtech.nielsen.dcr.module.nielsenAirDate
import com.veltavo.adtech.nielsen.dcr.module.nielsenFullEpisodeFlag
import com.veltavo.adtech.nielsen.dcr.module.nielsenLimitedText
import com.veltavo.adtech.nielsen.dcr.module.nielsenProgramDuration
import com.veltavo.adtech.nielsen.dcr.module.nielsenTitle

/**
 * Maps the currently playing track to Nielsen's concept of [NielsenContentMetadataPL]
 *
 * This logic depends on the current stream type, which could be simulcast, vod or startover.
 */
internal object PolandContentMetadataMapper {

    fun buildContentMetadata(
        loadedMetadata: LoadedMetadata,
        startTimestampMs: Long,
        characterLimit: Int,
        channelMap: ChannelMap,
        programMetadata: ProgramMetadata
    ): NielsenContentMetadataPL {

        // Any stream type other than VOD is treated as live, so STARTOVER and SIMULCAST both give
        // true.
        val isLive = loadedMetadata.streamType != StreamType.VOD
        // Only live streams report the converted start timestamp as pbstarttm; VOD sends 0.
        val timeOffset = when (isLive) {
            true -> TimestampConverter.convert(startTimestampMs)
            else -> 0L
        }

        val videoMetadata: VideoMetadata = loadedMetadata.videoMetadata

        // VOD with a non-LIVE content type gets dynamic ad insertion; VOD typed LIVE, STARTOVER
        // and SIMULCAST all fall to LINEAR.
        val adLoadType = if (loadedMetadata.streamType == StreamType.VOD && videoMetadata.videoContentType != VideoType.LIVE) {
            AdLoadType.DYNAMIC_AD_INSERTION
        } else {
            AdLoadType.LINEAR
        }

        // With no else branch, this when must cover every StreamType, so a new stream type needs a
        // branch here before it compiles.
        val metadata = when (loadedMetadata.streamType) {
            StreamType.STARTOVER -> {
                // A null show title becomes an empty string, used as both program and title.
                val title = videoMetadata.showTitle ?: ""
                ProgramMetadata(title, title, loadedMetadata.nielsenProgramDuration(programMetadata.duration))
            }
            StreamType.VOD -> {
                // VOD title and subtitle go through the length-limited helpers; STARTOVER and VOD
                // both derive duration from the passed-in program duration.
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

        // Sub-brand and station both use channelCode, or an empty string when it is null;
        // islivestn repeats the non-VOD test behind isLive.
        return NielsenContentMetadataPL(
            type = "content",
            assetid = loadedMetadata.videoId,
            program = metadata.title,
            title = metadata.subtitle,
            length = metadata.duration,
            airdate = videoMetadata.nielsenAirDate(),
            isfullepisode = loadedMetadata.nielsenFullEpisodeFlag(),
            adloadtype = adLoadType,
            subbrand = channelMap.getSubbrand(videoMetadata.channelCode ?: ""),
            stationId = channelMap.getStationId(videoMetadata.channelCode ?: ""),
            islivestn = YesNoFactory.fromBoolean(loadedMetadata.streamType != StreamType.VOD),
            pbstarttm = timeOffset
        )
    }
}
