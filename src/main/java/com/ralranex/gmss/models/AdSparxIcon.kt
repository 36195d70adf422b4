/*
 * Holds the decoded form of an ad icon: its size, placement, display timing, creative resources,
 * view tracking and click behaviour. Nested IconClick entries group a click-through target with
 * its tracking and fallback images.
 */
package com.ralranex.gmss.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Width, height and duration have no defaults, so kotlinx.serialization rejects input missing any
 * of them. Every other field decodes to null when absent. The staticResource and iFrameResources
 * keys map to differently named properties.
 */
@Serializable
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
    @SerialName("staticResource")
    val staticResources: List<AdSparxStaticResource>? = null,
    @SerialName("iFrameResources")
    val iframeResources: List<String>? = null,
    val htmlResources: List<String>? = null,
    val iconClicks: List<IconClick>? = null,
) {
    /**
     * Every field defaults to null, so an empty object decodes to an IconClick with all fields
     * null.
     */
    @Serializable
    data class IconClick(
        val iconClickThrough: String? = null,
        val iconClickTracking: List<String>? = null,
        val iconClickFallbackImages: List<IconFallbackImage>? = null,
    ) {
        /**
         * Width and height are required here too. staticResource holds one AdSparxStaticResource, not the list
         * used by the icon.
         */
        @Serializable
        data class IconFallbackImage(
            val width: Double,
            val height: Double,
            val staticResource: AdSparxStaticResource? = null,
            val altText: String? = null
       )
    }
}
