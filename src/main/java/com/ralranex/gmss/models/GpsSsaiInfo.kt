package com.ralranex.gmss.models

import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxAdBreak
import kotlinx.serialization.Serializable

/**
 * Server-side ad insertion info: the ad metadata schema version, the forecast timeline
 * and the vendor-specific attributes.
 */
@Serializable
internal data class GpsSsaiInfo(
    val adMetadataSchemaVersion: String? = null,
    val forecastTimeline: List<GpsTimelineEntry> = listOf(),
    val vendorAttributes: VendorAttributes = VendorAttributes()
) {
    /**
     * Every field has a default, so missing keys decode to empty lists, an empty sessionId, and a
     * null videoView.
     */
    @Serializable
    data class VendorAttributes(
        val breaks: List<AdSparxAdBreak> = listOf(),
        val nonLinearAds: List<AdSparxNonLinearAd> = listOf(),
        val sessionId: String = "",
        val videoView: List<String>? = null
    )
}
