/*
 * Reads codec capabilities from an Android MediaCodecInfo. It gives the MIME type, the profile and
 * level pairs copied into CodecLevel, and width, height or frame-rate ranges turned into
 * LeveLConstraintsInfo.
 */
package com.veltavo.player.capabilities

import android.media.MediaCodecInfo
import android.util.Range
import com.veltavo.player.common.playbackinfo.capabilities.LeveLConstraintsInfo

internal class CodecCapabilityReader {
    fun getMimeType(mediaCodecInfo: MediaCodecInfo, supportType: String): String =
        mediaCodecInfo.getCapabilitiesForType(supportType).mimeType

    fun getProfileLevels(mediaCodecInfo: MediaCodecInfo, supportType: String? = null): List<CodecLevel> {
        val profileLevels = mutableListOf<CodecLevel>()
        // With a null supportType the codec's first supported type is used. Any exception,
        // including an unsupported type, is swallowed and leaves the list empty.
        try {
            // This call will fail if the type is not supported by this codec
            val profileLevelsArray =
                mediaCodecInfo.getCapabilitiesForType(supportType ?: mediaCodecInfo.supportedTypes[0]).profileLevels
            profileLevelsArray.forEach { profileLvl ->
                profileLevels.add(
                    CodecLevel(profileLvl.profile, profileLvl.level)
                )
            }
        } catch (ex: Exception) { }
        return profileLevels
    }

    fun getLevelConstraints(
        mediaCodecInfo: MediaCodecInfo,
        supportType: CodecFeature
    ): LeveLConstraintsInfo {
        // The first supported type's video capabilities are read whatever supportType is, since
        // supportType only picks the range. videoCapabilities is null for a non-video type, so a
        // video codec is expected here.
        val capabilities =
            mediaCodecInfo.getCapabilitiesForType(mediaCodecInfo.supportedTypes[0]).videoCapabilities

        return when (supportType) {
            CodecFeature.SUPPORT_WIDTH -> {
                toLevelConstraints(capabilities.supportedWidths)
            }
            CodecFeature.SUPPORT_HEIGHT -> {
                toLevelConstraints(capabilities.supportedHeights)
            }
            CodecFeature.SUPPORT_FRAME_RATES -> {
                toLevelConstraints(capabilities.supportedFrameRates)
            }
        }
    }

    /**
     * A missing range falls back to 0 and 1, so null gives a constraint of lower 0 and upper 1.
     */
    private fun toLevelConstraints(range: Range<Int>?) =
        LeveLConstraintsInfo(range?.lower?:0, range?.upper?:1)
}
