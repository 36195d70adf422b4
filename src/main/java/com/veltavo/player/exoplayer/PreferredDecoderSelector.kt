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
            // Only video is reordered, and audio keeps the default order. Software decoders move
            // ahead of hardware ones, and the default selector's ordering is preserved within each
            // group.
            preferSoftwareDecoders && MimeTypes.isVideo(mimeType) -> decoders.sortedByDescending { it.softwareOnly }.toMutableList()
            else -> decoders
        }
    }
}
