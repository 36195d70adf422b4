/*
 * Collects the device's video, audio and Widevine DRM capabilities into the player's capability
 * models. The video and audio queries scan the platform codec list for decoders and probe each one
 * against fixed formats: H.264 and HEVC at 360x360, and AAC, AC-3 and E-AC-3 at 44.1 kHz stereo.
 * Decoder descriptions are then built from the first matching codec, using the injected reader and
 * profile/level mapper. DRM queries return CapabilityOverrides values when set; otherwise they
 * open a MediaDrm, read string properties, release it and store the result there. HDR formats come
 * from HdrCapabilitiesManager, given the filtered video codec list.
 */
package com.veltavo.player.capabilities

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaDrm
import android.media.MediaFormat
import android.media.UnsupportedSchemeException
import android.os.Build
import com.veltavo.player.common.playbackinfo.capabilities.Audio
import com.veltavo.player.common.playbackinfo.capabilities.AudioDecoder
import com.veltavo.player.common.playbackinfo.capabilities.AudioDecodingCapabilities
import com.veltavo.player.common.playbackinfo.capabilities.CDM
import com.veltavo.player.common.playbackinfo.capabilities.ContentDecryptionModule
import com.veltavo.player.common.playbackinfo.capabilities.ContentProtection
import com.veltavo.player.common.playbackinfo.capabilities.DrmInfo
import com.veltavo.player.common.playbackinfo.capabilities.HDCP
import com.veltavo.player.common.playbackinfo.capabilities.HdcpLevel
import com.veltavo.player.common.playbackinfo.capabilities.LeveLConstraints
import com.veltavo.player.common.playbackinfo.capabilities.Video
import com.veltavo.player.common.playbackinfo.capabilities.VideoDecoder
import com.veltavo.player.common.playbackinfo.capabilities.VideoDecodingCapabilities
import com.veltavo.player.common.playbackinfo.capabilities.Widevine
import com.veltavo.player.common.playbackinfo.capabilities.WidevineLevel
import com.veltavo.player.extension.isValidProfile
import java.util.Locale
import java.util.UUID
import timber.log.Timber

public class DecoderCapabilityProvider internal constructor(
    private val codecProfileAndLevelMapper: CapabilitiesProviderImpl,
    private val mediaCodecInfoWrapper: CodecCapabilityReader,
    private val hdrCapabilitiesManager: HdrCapabilitiesManager
) {

    /**
     * Built once on first use. ALL_CODECS lists every codec, including ones not meant for regular
     * playback, so callers filter encoders and unwanted types themselves.
     */
    private val mediaCodecList: MediaCodecList by lazy {
        MediaCodecList(MediaCodecList.ALL_CODECS)
    }

    /**
     * These are probe formats for isFormatSupported: a codec counts for a type only if it accepts
     * this MIME at 360x360.
     */
    private val avcFormat: MediaFormat by lazy {
        MediaFormat.createVideoFormat("video/avc", 360, 360)
    }
    private val hevcFormat: MediaFormat by lazy {
        MediaFormat.createVideoFormat("video/hevc", 360, 360)
    }

    /**
     * The audio probes use 44100 Hz stereo for each MIME type.
     */
    private val eac3Format: MediaFormat by lazy {
        MediaFormat.createAudioFormat("audio/eac3", 44100, 2)
    }

    private val ac3Format: MediaFormat by lazy {
        MediaFormat.createAudioFormat("audio/ac3", 44100, 2)
    }

    private val aacFormat: MediaFormat by lazy {
        MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)
    }

    private companion object {
        /**
         * This UUID is passed to MediaDrm and to isCryptoSchemeSupported.
         */
        val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    }

    /**
     * There is no isCryptoSchemeSupported check here, so constructing MediaDrm for an unsupported
     * scheme throws UnsupportedSchemeException to the caller. A failed property read yields an
     * empty security level instead.
     */
    @Throws(UnsupportedSchemeException::class)
    public fun getContentProtection(): ContentProtection {
        return CapabilityOverrides.contentProtection
            ?: MediaDrm(WIDEVINE_UUID)
                .let { mediaDrm: MediaDrm ->
                    getDrmProperty(mediaDrm, "securityLevel").also { releaseDrm(mediaDrm) }
                }
                .let { securityLevel -> ContentDecryptionModule("widevine", securityLevel) }
                .let { ContentProtection(listOf(it)) }.also { CapabilityOverrides.contentProtection = it }
    }

    /**
     * Only the first matching codec for H.264 and for HEVC is described. A type with no match is
     * simply omitted, so the decoder list may be empty.
     */
    public fun buildVideo(): Video = queryVideoCapabilities()
        .let {
            mutableListOf<VideoDecoder>().apply {
                it.h264.firstOrNull()?.let { avc -> this += buildVideoDecoder(avc, "h264") }
                it.h265.firstOrNull()?.let { hevc -> this += buildVideoDecoder(hevc, "h265") }
            }

        }.let {
            Video(it, hdrCapabilitiesManager.getHdrFormats(listVideoCodecs()))
        }

    /**
     * The Triple's third element pairs the raw hdcpLevel property string with the HdcpLevel enum
     * read from the connected display.
     */
    public fun buildDrmInfo(): DrmInfo? {
        return if (MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID)) {
            CapabilityOverrides.drmInfo ?: MediaDrm(WIDEVINE_UUID)
                .let { mediaDrm ->
                    Triple(
                        getDrmProperty(mediaDrm, "securityLevel"),
                        getDrmProperty(mediaDrm, "version"),
                        getDrmProperty(mediaDrm, "hdcpLevel") to getHdcpLevel(mediaDrm),
                    ).also {
                        releaseDrm(mediaDrm)
                    }
                }
                .let {
                    // HDCP takes the enum first and the raw string second, the reverse of the
                    // pair's order.
                    DrmInfo(
                        CDM(Widevine(it.first.toWidevineLevel(), it.second)),
                        HDCP(it.third.second, it.third.first)
                    )
                }.also { CapabilityOverrides.drmInfo = it }
        } else {
            null
        }
    }

    /**
     * A property string becomes a WidevineLevel only if it exactly and case-sensitively matches a
     * constant name. Empty text from a failed read, or any other text, becomes UNKNOWN. This guard
     * keeps valueOf from throwing.
     */
    private fun String.toWidevineLevel(): WidevineLevel {
        return if (this.isNotEmpty() && isWidevineLevel(this)) {
            WidevineLevel.valueOf(this)
        } else {
            WidevineLevel.UNKNOWN
        }
    }

    /**
     * connectedHdcpLevel exists only from API 28. Below that level, or for any constant not listed
     * here, the result is UNKNOWN.
     */
    private fun getHdcpLevel(mediaDrm: MediaDrm): HdcpLevel {
        return if (isApiBelow28()) {
            HdcpLevel.UNKNOWN
        } else {
            when (mediaDrm.connectedHdcpLevel) {
                MediaDrm.HDCP_NONE -> HdcpLevel.NONE
                MediaDrm.HDCP_V1 -> HdcpLevel.V1
                MediaDrm.HDCP_V2 -> HdcpLevel.V2
                MediaDrm.HDCP_V2_1 -> HdcpLevel.V2_1
                MediaDrm.HDCP_V2_2 -> HdcpLevel.V2_2
                MediaDrm.HDCP_V2_3 -> HdcpLevel.V2_3
                else -> HdcpLevel.UNKNOWN
            }
        }
    }

    private fun isWidevineLevel(black: String): Boolean =
        WidevineLevel.values().any { it.name == black }

    /**
     * Any exception is logged and turned into "", so one failing property does not abort the whole
     * DRM query.
     */
    private fun getDrmProperty(mediaDrm: MediaDrm, key: String): String = try {
        mediaDrm.getPropertyString(key)
    } catch (e: Exception) {
        Timber.e("Get MediaDrm $key property error with Exception: $e ")
        ""
    }

    private fun isApiBelow28(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.P

    /**
     * Only the first supported type decides whether a codec is video, and excluded names are
     * dropped afterwards.
     */
    private fun listVideoCodecs(): List<MediaCodecInfo> = mediaCodecList.codecInfos
        .filter { !it.isEncoder }
        .filter { it.supportedTypes.isNotEmpty() && it.supportedTypes[0].startsWith("video") }
        .filterNot { isExcludedCodec(it.name) }

    /**
     * AAC profiles come from profile-level mapping, while E-AC-3 profiles come from MIME mapping.
     * Each is described from the first matching codec only.
     */
    internal fun buildAudio(): Audio {
        return queryAudioCapabilities()
            .let {
                mutableListOf<AudioDecoder>().apply {
                    it.aac.firstOrNull()?.let { aac -> this += buildAudioDecoder(aac, "aac") }
                    it.eac3.firstOrNull()?.let { eac3 -> this += buildEac3Decoder(eac3) }
                }
            }.let {
                Audio(it)
            }
    }

    /**
     * Profiles that map to an empty name are dropped.
     */
    private fun buildAudioDecoder(mediaCodecInfo: MediaCodecInfo, codecCategory: String): AudioDecoder =
        mediaCodecInfoWrapper.getProfileLevels(mediaCodecInfo)
            .map { codecProfileAndLevelMapper.getProfile(it, codecCategory) }
            .filter { it.isNotEmpty() }
            .let { AudioDecoder(codecCategory, it) }


    private fun buildVideoDecoder(
        mediaCodecInfo: MediaCodecInfo,
        codec: String
    ): VideoDecoder = mediaCodecInfo.getDecoderNamesAndLevel(codec)
        .let { VideoDecoder(codec, it.first, it.second, mediaCodecInfo.getLevelConstraints()) }

    private fun MediaCodecInfo.getLevelConstraints(): LeveLConstraints = LeveLConstraints(
        widths = mediaCodecInfoWrapper.getLevelConstraints(this, CodecFeature.SUPPORT_WIDTH),
        heights = mediaCodecInfoWrapper.getLevelConstraints(this, CodecFeature.SUPPORT_HEIGHT),
        frameRates = mediaCodecInfoWrapper.getLevelConstraints(this, CodecFeature.SUPPORT_FRAME_RATES),
    )

    /**
     * Unlike the other builders, this reads profiles from each supported MIME type of the codec,
     * keeping only those that pass isValidProfile.
     */
    private fun buildEac3Decoder(mediaCodecInfo: MediaCodecInfo): AudioDecoder {
        return mediaCodecInfo.supportedTypes
            .map { mediaCodecInfoWrapper.getMimeType(mediaCodecInfo, it) }
            .map { codecProfileAndLevelMapper.mapProfile(it) }
            .filter { it.isValidProfile() }
            .let { AudioDecoder("eac3", it) }
    }

    /**
     * One codec can land in both lists if it accepts both probes. Order follows listVideoCodecs,
     * so firstOrNull later picks the earliest listed codec.
     */
    internal fun queryVideoCapabilities(): VideoDecodingCapabilities {
        var h264 = listOf<MediaCodecInfo>()
        var h265 = listOf<MediaCodecInfo>()

        listVideoCodecs().forEach {
            if (it.supportsFormat(avcFormat))
                h264 = h264.plus(it)
            if (it.supportsFormat(hevcFormat))
                h265 = h265.plus(it)
        }

        return VideoDecodingCapabilities(h264, h265)
    }

    internal fun queryAudioCapabilities(): AudioDecodingCapabilities {
        var aac = listOf<MediaCodecInfo>()
        var ac3 = listOf<MediaCodecInfo>()
        var eac3 = listOf<MediaCodecInfo>()

        // The audio scan does not apply isExcludedCodec, so software audio decoders are included.
        mediaCodecList.codecInfos.filter { !it.isEncoder }
            .filter { it.supportedTypes.isNotEmpty() && it.supportedTypes[0].startsWith("audio") }
            .forEach {
                if (it.supportsFormat(aacFormat)) aac = aac.plus(it)
                if (it.supportsFormat(ac3Format)) ac3 = ac3.plus(it)
                // E-AC-3 is probed only on API 23 and later; below that, eac3 stays empty.
                if (!isApiBelow23() && it.supportsFormat(eac3Format)) eac3 = eac3.plus(it)
            }

        return AudioDecodingCapabilities(aac, ac3, eac3)
    }

    // Distinct profile names, plus the level name of the highest supported level.
    private fun MediaCodecInfo.getDecoderNamesAndLevel(codecCategory: String): Pair<List<String>, String> {
        // For entries (A, level 8), (B, level 32), (A, level 16), the threshold rises from 8 to 32
        // and then skips 16. The result is names [A, B] with the level name for 32. Ties take the
        // later entry because of >=. A level whose name maps to empty still raises the threshold
        // but keeps the earlier name.
        var level = 0
        var decoderLevel = ""
        val names = mediaCodecInfoWrapper.getProfileLevels(this).mapNotNull {
            val name = codecProfileAndLevelMapper.getProfile(it, codecCategory)
            if (it.level >= level) {
                level = it.level
                val levelStr = codecProfileAndLevelMapper.getLevel(it, codecCategory)
                if (levelStr.isNotEmpty()) {
                    decoderLevel = levelStr
                }
            }
            // mapNotNull drops empty profile names, and distinct removes repeats, since several
            // levels share a profile.
            if (name.isNotEmpty()) name else null
        }.distinct()
        return Pair(names, decoderLevel)
    }

    // Software-only decoders are left out of the video codec list.
    private fun isExcludedCodec(name: String): Boolean {
        // Locale.US avoids locale-specific case mapping, such as Turkish dotted and dotless i,
        // when comparing prefixes.
        val normalizedName = name.lowercase(Locale.US)
        // Names starting with "arc." are never excluded. Otherwise, the listed software prefixes
        // are excluded. "omx.sec." names are excluded only with ".sw.", because && binds tighter
        // than ||. Any name starting with neither "omx." nor "c2." is also excluded. For example,
        // "c2.android.avc.decoder" is excluded, while "OMX.qcom.video.decoder.avc" is kept.
        return !normalizedName.startsWith("arc.") &&
            (
                normalizedName.startsWith("omx.google.") ||
                    normalizedName.startsWith("omx.ffmpeg.") ||
                    normalizedName.startsWith("omx.sec.") && normalizedName.contains(".sw.") ||
                    normalizedName == "omx.qcom.video.decoder.hevcswvdec" ||
                    normalizedName.startsWith("c2.android.") ||
                    normalizedName.startsWith("c2.google.") ||
                    (!normalizedName.startsWith("omx.") && !normalizedName.startsWith("c2."))
                )
    }

    private fun MediaCodecInfo.supportsFormat(mediaFormat: MediaFormat): Boolean {
        // getCapabilitiesForType throws IllegalArgumentException when the codec does not handle
        // the MIME type, and that case counts as unsupported.
        val capabilities: MediaCodecInfo.CodecCapabilities? = try {
            getCapabilitiesForType(mediaFormat.getString(MediaFormat.KEY_MIME))
        } catch (e: IllegalArgumentException) {
            return false
        }

        return capabilities != null && capabilities.isFormatSupported(mediaFormat)
    }

    private fun releaseDrm(mediaDrm: MediaDrm) {
        if (isApiBelow28()) mediaDrm.release() else mediaDrm.release()
    }

    /**
     * This API 23 threshold gates E-AC-3 probing in queryAudioCapabilities.
     */
    private fun isApiBelow23(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
}
