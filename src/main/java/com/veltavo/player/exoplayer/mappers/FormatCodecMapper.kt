package com.veltavo.player.exoplayer.mappers

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes

import com.veltavo.player.common.core.AudioCodec
import com.veltavo.player.common.core.VideoCodecType

/**
 * Object that maps exoplayer [Format] to player-core [AudioCodec] or [VideoCodecType] value.
 */
object FormatCodecMapper {
    /**
     * AAC is told apart by the number that MimeTypes.getEncoding gives for the MIME type and codecs string. The two
     * E-AC-3 MIME types map to separate codecs.
     */
    fun getAudioCodec(format: Format): AudioCodec {
        return when (format.sampleMimeType) {
            "audio/mp4a-latm" ->  when (format.sampleMimeType?.let { mimeType ->
                MimeTypes.getEncoding(mimeType, format.codecs)
            }) {
                // Only 10 and 11 map to a named AAC codec. Any other result, including null, gives
                // UNKNOWN.
                10 -> AudioCodec.AAC_LC
                11 -> AudioCodec.AAC_HE_V1
                else -> AudioCodec.UNKNOWN
            }
            "audio/eac3" -> AudioCodec.EC3
            "audio/eac3-joc" -> AudioCodec.EC3_JOC
            else -> AudioCodec.UNKNOWN
        }
    }

    fun getVideoCodec(format: Format): VideoCodecType {
        // Dolby Vision is reported as HEVC. Any other MIME type, or a null one, gives UNKNOWN.
        return when (format.sampleMimeType) {
            "video/avc" -> VideoCodecType.AVC
            "video/hevc" -> VideoCodecType.HEVC
            "video/dolby-vision" -> VideoCodecType.HEVC
            else -> VideoCodecType.UNKNOWN
        }
    }
}
