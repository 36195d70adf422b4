package com.veltavo.player.exoplayer

import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

internal class PreferredDecoderSelector(
    private val defaultMediaCodecSelector: MediaCodecSelector = MediaCodecSelector.DEFAULT
) : MediaCodecSelector {

    /**
     * Mutable and read on every decoder query, so a change only affects later queries.
     */
    var preferSoftwareDecoders = false

    @Throws(MediaCodecUtil.DecoderQueryException::class)
    override fun getDecoderInfos(
        mimeType: String,
        requiresSecureDecoder: Boolean,
        requiresTunnelingDecoder: Boolean
    ): List<MediaCodecInfo> {
        val decoders = defaultMediaCodecSelector.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
        return when {
            // Only video is filtered, and audio keeps the full list. If no software decoder
            // exists, the list is empty, and the default selector's ordering is preserved either
            // way.
            preferSoftwareDecoders && MimeTypes.isVideo(mimeType) -> decoders.filter { it.softwareOnly }.toMutableList()
            else -> decoders
        }
    }
}
