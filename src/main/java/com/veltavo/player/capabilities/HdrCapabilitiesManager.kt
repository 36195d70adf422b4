/*
 * Works out which HDR formats the device can show by matching the display's HDR types against
 * codec profiles. getHdrTypeList reads the display's supported HDR type ints and returns null
 * below Android N. Before Android R it takes them from the WindowManager default display, and
 * afterwards from the first DisplayManagerCompat display. getHdrTypeNames maps those ints to
 * format names. getHdrFormats walks a list of codecs and, for each one, asks CodecCapabilityReader
 * for the profiles of one MIME type, keeping a format only when the display also reports the
 * matching type. Results are recomputed on every call, and only the WindowManager lookup is kept
 * lazily.
 */
package com.veltavo.player.capabilities

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import android.view.WindowManager
import androidx.core.hardware.display.DisplayManagerCompat

internal class HdrCapabilitiesManager(
    private val context: Context,
    private val codecInfoWrapper: CodecCapabilityReader
) {
    /**
     * The lookup runs once on first use, and the as? cast gives null if the service is not a
     * WindowManager.
     */
    private val windowManagerLazy = lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    }

    private fun getHdr10Formats(
        mediaCodecInfo: MediaCodecInfo,
        hdrDisplayCapabilities: List<Int>?
    ): Set<String> {
        val formats = mutableSetOf<String>()
        // Either display type unlocks both profile names. For example, a display with only HDR10
        // and a codec with the HDR10+ profile still yields hdr10plus.
        if (hdrDisplayCapabilities?.contains(HDR_TYPE_HDR10) == true ||
            hdrDisplayCapabilities?.contains(HDR_TYPE_HDR10_PLUS) == true
        ) {
            // A codec without HEVC support gives an empty profile list, because getProfileLevels
            // swallows the failure.
            codecInfoWrapper.getProfileLevels(mediaCodecInfo, MediaFormat.MIMETYPE_VIDEO_HEVC)
                .forEach { codecLevel ->
                    when (codecLevel.profile) {
                        MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10 ->
                            formats.add(FORMAT_HDR10)
                        MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus ->
                            formats.add(FORMAT_HDR10_PLUS)
                    }
                }
        }
        return formats
    }

    private fun getDolbyVisionFormats(
        mediaCodecInfo: MediaCodecInfo,
        hdrDisplayCapabilities: List<Int>?
    ): Set<String> {
        val formats = mutableSetOf<String>()
        // Profile DvheStn maps to dolbyvision5 and DvheSt to dolbyvision8, while other Dolby
        // Vision profiles add nothing.
        if (hdrDisplayCapabilities?.contains(HDR_TYPE_DOLBY_VISION) == true) {
            codecInfoWrapper.getProfileLevels(mediaCodecInfo, MIMETYPE_VIDEO_DOLBY_VISION)
                .forEach { codecLevel ->
                    when (codecLevel.profile) {
                        MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheStn ->
                            formats.add(FORMAT_DOLBY_VISION_PROFILE_5)
                        MediaCodecInfo.CodecProfileLevel.DolbyVisionProfileDvheSt ->
                            formats.add(FORMAT_DOLBY_VISION_PROFILE_8)
                    }
                }
        }
        return formats
    }

    /**
     * This returns hlg at the first VP9 HDR profile, 2 or 3, when the display supports HLG.
     * Otherwise it returns an empty string, which getHdrFormats filters out.
     */
    fun getVp9HlgFormat(
        mediaCodecInfo: MediaCodecInfo,
        hdrDisplayCapabilities: List<Int>?
    ): String {
        if (hdrDisplayCapabilities?.contains(HDR_TYPE_HLG) == true) {
            val vp9Profiles = codecInfoWrapper.getProfileLevels(mediaCodecInfo, MediaFormat.MIMETYPE_VIDEO_VP9)
            for (codecLevel in vp9Profiles) {
                when (codecLevel.profile) {
                    MediaCodecInfo.CodecProfileLevel.VP9Profile2HDR,
                    MediaCodecInfo.CodecProfileLevel.VP9Profile3HDR ->
                        return FORMAT_HLG
                }
            }
        }
        return ""
    }

    /**
    * Names of the HDR types the display supports, or null below Android N.
    */
    fun getHdrTypeNames(): List<String>? {
        val supportedHdrTypes = getHdrTypeList() ?: return null

        // Type ints outside 1 to 4 map to an empty string and are dropped by the filter, so the
        // result can be shorter than the display's type list.
        return supportedHdrTypes.map { value ->
            when (value) {
                HDR_TYPE_DOLBY_VISION -> FORMAT_DOLBY_VISION
                HDR_TYPE_HDR10 -> FORMAT_HDR10
                HDR_TYPE_HLG -> FORMAT_HLG
                HDR_TYPE_HDR10_PLUS -> FORMAT_HDR10_PLUS
                else -> ""
            }
        }.filter { it.isNotEmpty() }
    }

    fun getHdrFormats(
        videoCodecs: List<MediaCodecInfo>
    ): List<String> {
        val hdrTypes = getHdrTypeList()
        // The set removes duplicate formats reported by several codecs and keeps their first
        // insertion order.
        val formats = mutableSetOf<String>()
        videoCodecs.forEach {
            // Type names are joined into one string and matched by substring. The first matching
            // branch wins, so a codec listing both Dolby Vision and HEVC is checked only for Dolby
            // Vision.
            val supportedTypes = it.supportedTypes.joinToString()

            when {
                supportedTypes.contains(MIMETYPE_VIDEO_DOLBY_VISION) ->
                    formats.addAll(getDolbyVisionFormats(it, hdrTypes))
                supportedTypes.contains(MediaFormat.MIMETYPE_VIDEO_VP9) ->
                    formats.add(getVp9HlgFormat(it, hdrTypes))
                supportedTypes.contains(MediaFormat.MIMETYPE_VIDEO_HEVC) ->
                    formats.addAll(getHdr10Formats(it, hdrTypes))
            }
        }
        // This drops the empty string that a VP9 codec adds when HLG is not available or no HDR
        // profile matches.
        return formats.filter { it.isNotEmpty() }
    }

    @Suppress("DEPRECATION")
    fun getSupportedHdrTypes(): IntArray? {
        // Any missing step in either chain, such as no display or no HDR capabilities, yields
        // null.
        return if (isPreRelease()) {
            getWindowManager()?.defaultDisplay?.hdrCapabilities?.supportedHdrTypes
        } else {
            DisplayManagerCompat.getInstance(context)
                .displays.firstOrNull()
                ?.hdrCapabilities
                ?.supportedHdrTypes
        }
    }

    fun getHdrTypeList(): List<Int>? {
        // Below Android N the result is null rather than empty, which callers such as
        // getHdrTypeNames pass on as null.
        return if (isPreNougat()) {
            null
        } else getSupportedHdrTypes()?.toList()
    }

    private fun getWindowManager(): WindowManager? = windowManagerLazy.value

    private fun isPreNougat(): Boolean {
        val version = Build.VERSION.SDK_INT
        return version < Build.VERSION_CODES.N
    }

    private fun isPreRelease(): Boolean {
        val version = Build.VERSION.SDK_INT
        return version < Build.VERSION_CODES.R
    }

    companion object {
        // Values of Display.HdrCapabilities HDR types
        private const val HDR_TYPE_DOLBY_VISION = 1
        private const val HDR_TYPE_HDR10 = 2
        private const val HDR_TYPE_HLG = 3
        private const val HDR_TYPE_HDR10_PLUS = 4

        /**
         * This MIME string is both passed to getProfileLevels and substring-matched against joined
         * codec type names in getHdrFormats.
         */
        private const val MIMETYPE_VIDEO_DOLBY_VISION = "video/dolby-vision"

        private const val FORMAT_DOLBY_VISION = "dolbyvision"
        private const val FORMAT_DOLBY_VISION_PROFILE_5 = "dolbyvision5"
        private const val FORMAT_DOLBY_VISION_PROFILE_8 = "dolbyvision8"
        private const val FORMAT_HDR10 = "hdr10"
        private const val FORMAT_HDR10_PLUS = "hdr10plus"
        private const val FORMAT_HLG = "hlg"
    }
}
