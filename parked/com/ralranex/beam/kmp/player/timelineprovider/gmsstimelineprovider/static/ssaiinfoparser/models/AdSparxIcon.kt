package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Parsed with kotlinx.serialization: width, height and duration have no default, so input missing
 * any of them fails to decode, while every nullable field defaults to null when absent. The
 * SerialName, not the package, is what polymorphic type discriminators must match.
 */
@Serializable
@SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxIcon")
data class AdSparxIcon(
    val program: String? = null,
    val width: Double,
    val height: Double,
    val xPosition: String? = null,
    val yPosition: String? = null,
    val duration: Double,
    val offset: Double? = null,
    val apiFramework: String? = null,
    val pxratio: String? = null,
    val altText: String? = null,
    val hoverText: String? = null,
    val iconViewTracking: List<String>? = null,
    @SerialName("staticResource") val staticResources: List<SsaiMediaFile>? = null,
    @SerialName("iFrameResources") val iframeResources: List<String>? = null,
    val htmlResources: List<String>? = null,
    val iconClicks: List<IconClick>? = null,
) {
    /**
     * Every field has a default, so an empty object decodes to a click with all fields null.
     */
    @Serializable
    @SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxIcon.IconClick")
    data class IconClick(
        val iconClickThrough: String? = null,
        val iconClickTracking: List<String>? = null,
        val iconClickFallbackImages: List<IconFallbackImage>? = null,
    ) {
        /**
         * Width and height are required, so a fallback image lacking either fails decoding of the
         * whole icon.
         */
        @Serializable
        @SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxIcon.IconClick.IconFallbackImage")
        data class IconFallbackImage(
            val width: Double,
            val height: Double,
            val staticResource: SsaiMediaFile? = null,
            val altText: String? = null,
        )
    }
}
