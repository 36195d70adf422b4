package com.veltavo.player.errors

import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo

/**
 * Codec decoder exception that exposes the given [cause] as its cause.
 */
class CodecCauseException(override val cause: Throwable, codecInfo: MediaCodecInfo?) :
    MediaCodecDecoderException(cause, codecInfo)
