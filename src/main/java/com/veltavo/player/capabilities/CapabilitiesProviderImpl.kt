/*
 * The codec category picks one of the fixed tables in the companion object, and the profile or
 * level id is looked up in it. Category strings must be exact and in lower case, since when
 * compares them as given. mapProfile works on audio MIME types instead and lower-cases them first,
 * so "audio/EAC3" gives "eac3".
 */
package com.veltavo.player.capabilities

import android.media.MediaCodecInfo.CodecProfileLevel

/**
 * Maps decoder profile and level ids (MediaCodecInfo.CodecProfileLevel) and audio MIME types to
 * the names reported in the device capabilities; anything unknown maps to an empty string.
 */
internal class CapabilitiesProviderImpl {

    /**
     * For example, ("h264", AVCProfileHigh) gives "high" and ("aac", AACObjectHE_PS) gives "hev2",
     * while ("H264", any id) or ("vp9", any id) gives "" because the category is not lower-cased
     * here.
     */
    fun getProfile(codecLevel: CodecLevel, codecCategory: String): String = when (codecCategory) {
        "h264" -> AVC_PROFILES[codecLevel.profile]
        "h265" -> HEVC_PROFILES[codecLevel.profile]
        "aac" -> AAC_PROFILES[codecLevel.profile]
        else -> null
    } ?: ""

    /**
     * Only h264 and h265 have level tables, so an aac level is always ""; ("h264", AVCLevel31)
     * gives "3.1".
     */
    fun getLevel(codecLevel: CodecLevel, codecCategory: String): String = when (codecCategory) {
        "h264" -> AVC_LEVELS[codecLevel.level]
        "h265" -> HEVC_LEVELS[codecLevel.level]
        else -> null
    } ?: ""

    /** Audio MIME type of an E-AC3 family decoder to its profile name. */
    fun mapProfile(mimeType: String): String = when (mimeType.lowercase()) {
        "audio/eac3" -> "eac3"
        "audio/eac3-joc" -> "eac3-joc"
        "audio/ac3" -> "ac3"
        "audio/ac4" -> "ac4"
        else -> ""
    }

    /**
     * Private, so only getProfile and getLevel reach these tables.
     */
    private companion object {
        /**
         * The constrained variants get names of their own instead of folding into baseline or
         * high.
         */
        val AVC_PROFILES = mapOf(
            CodecProfileLevel.AVCProfileBaseline to "baseline",
            CodecProfileLevel.AVCProfileConstrainedBaseline to "constrained-baseline",
            CodecProfileLevel.AVCProfileMain to "main",
            CodecProfileLevel.AVCProfileExtended to "extended",
            CodecProfileLevel.AVCProfileHigh to "high",
            CodecProfileLevel.AVCProfileConstrainedHigh to "constrained-high",
            CodecProfileLevel.AVCProfileHigh10 to "high10",
            CodecProfileLevel.AVCProfileHigh422 to "high422",
            CodecProfileLevel.AVCProfileHigh444 to "high444"
        )
        /**
         * The HDR10 and HDR10+ forms of Main10 are told apart.
         */
        val HEVC_PROFILES = mapOf(
            CodecProfileLevel.HEVCProfileMain to "main",
            CodecProfileLevel.HEVCProfileMain10 to "main10",
            CodecProfileLevel.HEVCProfileMainStill to "main-still",
            CodecProfileLevel.HEVCProfileMain10HDR10 to "main10-hdr10",
            CodecProfileLevel.HEVCProfileMain10HDR10Plus to "main10-hdr10plus"
        )
        /**
         * These are the ids the aac category looks up by profile; HE_PS is reported as "hev2".
         */
        val AAC_PROFILES = mapOf(
            CodecProfileLevel.AACObjectMain to "main",
            CodecProfileLevel.AACObjectLC to "lc",
            CodecProfileLevel.AACObjectSSR to "ssr",
            CodecProfileLevel.AACObjectLTP to "ltp",
            CodecProfileLevel.AACObjectHE to "he",
            CodecProfileLevel.AACObjectHE_PS to "hev2",
            CodecProfileLevel.AACObjectLD to "ld",
            CodecProfileLevel.AACObjectELD to "eld",
            CodecProfileLevel.AACObjectXHE to "xhe"
        )
        /**
         * Levels are written as dotted numbers: AVCLevel11 gives "1.1", and AVCLevel1b keeps "1b".
         */
        val AVC_LEVELS = mapOf(
            CodecProfileLevel.AVCLevel1 to "1", CodecProfileLevel.AVCLevel1b to "1b",
            CodecProfileLevel.AVCLevel11 to "1.1", CodecProfileLevel.AVCLevel12 to "1.2",
            CodecProfileLevel.AVCLevel13 to "1.3", CodecProfileLevel.AVCLevel2 to "2",
            CodecProfileLevel.AVCLevel21 to "2.1", CodecProfileLevel.AVCLevel22 to "2.2",
            CodecProfileLevel.AVCLevel3 to "3", CodecProfileLevel.AVCLevel31 to "3.1",
            CodecProfileLevel.AVCLevel32 to "3.2", CodecProfileLevel.AVCLevel4 to "4",
            CodecProfileLevel.AVCLevel41 to "4.1", CodecProfileLevel.AVCLevel42 to "4.2",
            CodecProfileLevel.AVCLevel5 to "5", CodecProfileLevel.AVCLevel51 to "5.1",
            CodecProfileLevel.AVCLevel52 to "5.2", CodecProfileLevel.AVCLevel6 to "6",
            CodecProfileLevel.AVCLevel61 to "6.1", CodecProfileLevel.AVCLevel62 to "6.2"
        )
        /**
         * Main-tier and high-tier ids of the same level map to the same name, so
         * HEVCMainTierLevel41 and HEVCHighTierLevel41 both give "4.1" and the tier is not
         * reported.
         */
        val HEVC_LEVELS = mapOf(
            CodecProfileLevel.HEVCMainTierLevel1 to "1", CodecProfileLevel.HEVCHighTierLevel1 to "1",
            CodecProfileLevel.HEVCMainTierLevel2 to "2", CodecProfileLevel.HEVCHighTierLevel2 to "2",
            CodecProfileLevel.HEVCMainTierLevel21 to "2.1", CodecProfileLevel.HEVCHighTierLevel21 to "2.1",
            CodecProfileLevel.HEVCMainTierLevel3 to "3", CodecProfileLevel.HEVCHighTierLevel3 to "3",
            CodecProfileLevel.HEVCMainTierLevel31 to "3.1", CodecProfileLevel.HEVCHighTierLevel31 to "3.1",
            CodecProfileLevel.HEVCMainTierLevel4 to "4", CodecProfileLevel.HEVCHighTierLevel4 to "4",
            CodecProfileLevel.HEVCMainTierLevel41 to "4.1", CodecProfileLevel.HEVCHighTierLevel41 to "4.1",
            CodecProfileLevel.HEVCMainTierLevel5 to "5", CodecProfileLevel.HEVCHighTierLevel5 to "5",
            CodecProfileLevel.HEVCMainTierLevel51 to "5.1", CodecProfileLevel.HEVCHighTierLevel51 to "5.1",
            CodecProfileLevel.HEVCMainTierLevel52 to "5.2", CodecProfileLevel.HEVCHighTierLevel52 to "5.2",
            CodecProfileLevel.HEVCMainTierLevel6 to "6", CodecProfileLevel.HEVCHighTierLevel6 to "6",
            CodecProfileLevel.HEVCMainTierLevel61 to "6.1", CodecProfileLevel.HEVCHighTierLevel61 to "6.1",
            CodecProfileLevel.HEVCMainTierLevel62 to "6.2", CodecProfileLevel.HEVCHighTierLevel62 to "6.2"
        )
    }
}
