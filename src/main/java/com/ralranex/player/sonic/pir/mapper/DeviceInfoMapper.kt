/*
 * Turns the player's reported capabilities into the DeviceInfo request model. Screen and player
 * sizes are copied across, while HDR, video and audio support are reduced to short lists of enum
 * values. toDeviceInfo calls the three list builders, and the HDR list also depends on the running
 * Android API level.
 */
package com.ralranex.player.sonic.pir.mapper

import android.os.Build
import com.veltavo.player.common.playbackinfo.capabilities.AudioDecodingCapabilities
import com.veltavo.player.common.playbackinfo.capabilities.Capabilities
import com.veltavo.player.common.playbackinfo.capabilities.VideoDecodingCapabilities
import com.ralranex.player.sonic.pir.model.request.deviceinfo.AudioCodec
import com.ralranex.player.sonic.pir.model.request.deviceinfo.DeviceInfo
import com.ralranex.player.sonic.pir.model.request.deviceinfo.HdrFormat
import com.ralranex.player.sonic.pir.model.request.deviceinfo.Resolution
import com.ralranex.player.sonic.pir.model.request.deviceinfo.VideoCodec

class DeviceInfoMapper {

    /**
     * Screen size comes from screenWidth/screenHeight and player size from
     * displayWidth/displayHeight; externalAudio is set to true whatever the capabilities say.
     */
    fun toDeviceInfo(capabilities: Capabilities): DeviceInfo = DeviceInfo(
        screen = Resolution(
            width = capabilities.displayProperties.screenWidth,
            height = capabilities.displayProperties.screenHeight,
        ),
        player = Resolution(
            width = capabilities.displayProperties.displayWidth,
            height = capabilities.displayProperties.displayHeight,
        ),
        externalAudio = true,
        hdrCapabilities = buildHdrFormats(capabilities.displayProperties.hdrTypes),
        hwDecodingCapabilities = toVideoCodecs(capabilities.videoDecodingCapabilities),
        soundCapabilities = toAudioCodecs(capabilities.audioDecodingCapabilities),
    )

    /**
     * SDR is always the first entry, so the list is never empty, and extensions are added only
     * from API 24 (Nougat) upward. Example: hdrTypes [2, 1] gives [SDR, DOLBY_VISION, HDR10] on
     * API 26, and just [SDR] on API 23.
     */
    fun buildHdrFormats(hdrCapabilities: List<Int>?): MutableList<HdrFormat> {
        val hdrFormats = mutableListOf(HdrFormat.SDR)

        if (!isPreNougat()) {
            val extensions = collectHdrExtensions(hdrCapabilities)
            hdrFormats.addAll(extensions)
        }

        return hdrFormats
    }

    /**
     * A codec is listed when its capability entry is non-empty, H264 before H265; with neither,
     * the list is empty.
     */
    fun toVideoCodecs(videoDecodingCapabilities: VideoDecodingCapabilities): List<VideoCodec> {
        val result = mutableListOf<VideoCodec>()
        if (videoDecodingCapabilities.h264.isNotEmpty()) {
            result.add(VideoCodec.H264)
        }

        if (videoDecodingCapabilities.h265.isNotEmpty()) {
            result.add(VideoCodec.H265)
        }

        return result
    }

    /**
     * STEREO is always present, followed by DOLBY_DIGITAL for a non-empty ac3 entry and
     * DOLBY_DIGITAL_PLUS for a non-empty eac3 entry.
     */
    fun toAudioCodecs(audioDecodingCapabilities: AudioDecodingCapabilities): List<AudioCodec> {
        val result = mutableListOf(AudioCodec.STEREO)
        if (audioDecodingCapabilities.ac3.isNotEmpty()) {
            result.add(AudioCodec.DOLBY_DIGITAL)
        }

        if (audioDecodingCapabilities.eac3.isNotEmpty()) {
            result.add(AudioCodec.DOLBY_DIGITAL_PLUS)
        }
        return result
    }

    /**
     * The output order is fixed by the checks, not by the input. A null list, or one holding
     * neither value, gives an empty result, and duplicates add nothing extra.
     */
    fun collectHdrExtensions(hdrCapabilities: List<Int>?): Collection<HdrFormat> =
        buildList {
            if (hdrCapabilities?.contains(1) == true) add(HdrFormat.DOLBY_VISION)
            if (hdrCapabilities?.contains(2) == true) add(HdrFormat.HDR10)
        }

    fun isPreNougat(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.N
}
