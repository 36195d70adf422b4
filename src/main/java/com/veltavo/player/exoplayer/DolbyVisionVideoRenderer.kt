/*
 * Customizes Media3's MediaCodec video renderer for Dolby Vision and HDR playback. When an HEVC
 * decoder is sized for Dolby Vision input, its HEVC stream formats are relabelled as Dolby Vision.
 * On the AFTMM model the maximum input buffer is halved. On AFTKA, HDR static info is cleared for
 * hev1 streams. A Dolby Vision decoder is always kept when switching between Dolby Vision formats.
 * When a feature flag is on and the DRM info reports HDCP v1, HDR formats are reported as
 * unsupported; that HDCP state is resolved on the first supportsFormat check and then cached.
 */
package com.veltavo.player.exoplayer

import android.content.Context
import android.media.MediaFormat
import android.os.Handler
import androidx.annotation.OptIn
import androidx.annotation.VisibleForTesting
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.common.playbackinfo.capabilities.isV1
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.utils.DeviceInfo
import com.veltavo.player.utils.log.PlayerLogger
import java.nio.ByteBuffer

internal class DolbyVisionVideoRenderer
    @OptIn(UnstableApi::class)
    constructor(
        context: Context,
        codecAdapterFactory: MediaCodecAdapter.Factory,
        mediaCodecSelector: MediaCodecSelector,
        allowedJoiningTimeMs: Long,
        enableDecoderFallback: Boolean,
        eventHandler: Handler?,
        eventListener: VideoRendererEventListener?,
        maxDroppedFramesToNotify: Int,
        private val deviceMediaCapabilitiesProvider: DecoderCapabilityProvider,
    ) : MediaCodecVideoRenderer(
            context,
            codecAdapterFactory,
            mediaCodecSelector,
            allowedJoiningTimeMs,
            enableDecoderFallback,
            eventHandler,
            eventListener,
            maxDroppedFramesToNotify,
        ) {
        // Holds both the feature flag and the HDCP detection result, so neither is read again
        // after the first format check.
        private data class HdcpConfig(val isHdcpV1Detected: Boolean, val isFilterHdrForHdcpV1Enabled: Boolean)
        // This is set only inside shouldFilterHdr and is never reset, so a flag change later in
        // this renderer's life is not seen.
        private lateinit var hdcpConfig: HdcpConfig

        @OptIn(UnstableApi::class)
        override fun getCodecMaxValues(
            codecInfo: MediaCodecInfo,
            inputFormat: Format,
            streamFormats: Array<Format>,
        ): MediaCodecVideoRenderer.CodecMaxValues {
            // The base class computes maximum width, height and input size from the remapped
            // formats, so HEVC stream formats count as Dolby Vision when an HEVC decoder is chosen
            // for Dolby Vision input.
            val codecMaxValues = super.getCodecMaxValues(codecInfo, inputFormat, remapStreamFormatsToDolbyVision(codecInfo, inputFormat, streamFormats))

            // The literal is compared with the input MIME type, not the codec's, so this also
            // applies when an HEVC decoder plays Dolby Vision.
            return if (inputFormat.sampleMimeType == "video/dolby-vision" && isAftmmDevice()) {
                // Width and height are kept, and integer division rounds down: an input size of
                // 1,000,001 becomes 500,000.
                MediaCodecVideoRenderer.CodecMaxValues(codecMaxValues.width, codecMaxValues.height, codecMaxValues.inputSize / 2)
            } else {
                codecMaxValues
            }
        }

        @OptIn(UnstableApi::class)
        override fun getMediaFormat(
            format: Format,
            codecMimeType: String,
            codecMaxValues: MediaCodecVideoRenderer.CodecMaxValues,
            codecOperatingRate: Float,
            deviceNeedsNoPostProcessWorkaround: Boolean,
            tunnelingAudioSessionId: Int,
        ): MediaFormat {
            val mediaFormat = super.getMediaFormat(
                format,
                codecMimeType,
                codecMaxValues,
                codecOperatingRate,
                deviceNeedsNoPostProcessWorkaround,
                tunnelingAudioSessionId,
            )
            // The buffer is cleared only if the base format already has HDR static info and the
            // codecs string contains "hev1". A null codecs string yields null, which fails the ==
            // true check.
            if (isAftkaDevice() && mediaFormat.getByteBuffer(MediaFormat.KEY_HDR_STATIC_INFO) != null &&
                format.codecs?.contains("hev1") == true
            ) {
                // The key stays in the format but now holds a zero-length buffer instead of the
                // static metadata.
                mediaFormat.setByteBuffer(MediaFormat.KEY_HDR_STATIC_INFO, ByteBuffer.allocate(0))
            }
            return mediaFormat
        }

        @OptIn(UnstableApi::class)
        override fun canReuseCodec(codecInfo: MediaCodecInfo, oldFormat: Format, newFormat: Format): DecoderReuseEvaluation {
            // The codec and both formats must all be Dolby Vision. An HEVC codec decoding Dolby
            // Vision falls through to the base class.
            return if ((MimeTypes.VIDEO_DOLBY_VISION == codecInfo.mimeType) &&
                (MimeTypes.VIDEO_DOLBY_VISION == oldFormat.sampleMimeType && MimeTypes.VIDEO_DOLBY_VISION == newFormat.sampleMimeType)
            ) {
                // Dolby Vision streams are always reused; reconfiguration is needed only when the initialization data differs
                val decoderReuseResult =
                    if (oldFormat.initializationDataEquals(newFormat)) {
                        DecoderReuseEvaluation.REUSE_RESULT_YES_WITHOUT_RECONFIGURATION
                    } else {
                        DecoderReuseEvaluation.REUSE_RESULT_YES_WITH_RECONFIGURATION
                    }

                // A discard-reasons value of 0 records that nothing forced the decoder to be
                // dropped.
                DecoderReuseEvaluation(
                    codecInfo.name,
                    oldFormat,
                    newFormat,
                    decoderReuseResult,
                    0,
                )
            } else {
                // The !! turns a null result from the base class into a NullPointerException.
                super.canReuseCodec(codecInfo, oldFormat, newFormat)!!
            }.also { evaluation ->
                PlayerLogger.debug("Video Codec Re-use Evaluation: ${evaluation.formatDecoderReuseResult()}")
            }
        }

        @OptIn(UnstableApi::class)
        override fun supportsFormat(mediaCodecSelector: MediaCodecSelector, format: Format): Int {
            // HDR formats are rejected before the base class or the codec selector is consulted,
            // so no decoder lookup happens for them.
            if (shouldFilterHdr(format)) {
                return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_SUBTYPE)
            }
            return super.supportsFormat(mediaCodecSelector, format)
        }

        @OptIn(UnstableApi::class)
        internal fun remapStreamFormatsToDolbyVision(
            codecInfo: MediaCodecInfo,
            inputFormat: Format,
            streamFormats: Array<Format>,
        ): Array<Format> {
            // In every other case the same array instance is returned unchanged.
            if (MimeTypes.VIDEO_H265 == codecInfo.mimeType && MimeTypes.VIDEO_DOLBY_VISION == inputFormat.sampleMimeType) {
                return streamFormats.map {
                    if (MimeTypes.VIDEO_H265 == it.sampleMimeType) {
                        // buildUpon copies every other field, and entries that are not H.265 pass
                        // through as the same objects.
                        it.buildUpon().setSampleMimeType(MimeTypes.VIDEO_DOLBY_VISION).build()
                    } else {
                        it
                    }
                }.toTypedArray()
            }
            return streamFormats
        }

        @OptIn(UnstableApi::class)
        @VisibleForTesting
        internal fun shouldFilterHdr(format: Format): Boolean {
            // The DRM info is queried only when the flag is on; a null DRM info or HDCP value
            // counts as not v1.
            if (!::hdcpConfig.isInitialized) {
                val isFilterHdrForHdcpV1Enabled = FeatureConfigProvider.isFilterHdrForHdcpV1Enabled()
                val isHdcpV1Detected = if (isFilterHdrForHdcpV1Enabled) {
                    deviceMediaCapabilitiesProvider.buildDrmInfo()?.hdcp?.isV1 ?: false
                } else {
                    false
                }
                hdcpConfig = HdcpConfig(isHdcpV1Detected, isFilterHdrForHdcpV1Enabled)
            }
            // All four conditions must hold, and colorInfo is checked for null before isHdr is
            // called.
            return hdcpConfig.let { config ->
                config.isFilterHdrForHdcpV1Enabled && config.isHdcpV1Detected &&
                    format.colorInfo != null && format.isHdr()
            }
        }

        @VisibleForTesting
        internal fun isAftkaDevice(): Boolean {
            // This is an exact, case-sensitive match against the reported model.
            return DeviceInfo.model == "AFTKA"
        }

        @VisibleForTesting
        internal fun isAftmmDevice(): Boolean {
            return DeviceInfo.model == "AFTMM"
        }

        @OptIn(UnstableApi::class)
        private fun DecoderReuseEvaluation.formatDecoderReuseResult(): String {
            // The discard reasons are logged as the raw integer bit field.
            return "${this.decoderName} Result: ${this.result} DiscardReason: ${this.discardReasons}\n OldFormat: ${this.oldFormat}\n NewFormat: ${this.newFormat}"
        }
    }
