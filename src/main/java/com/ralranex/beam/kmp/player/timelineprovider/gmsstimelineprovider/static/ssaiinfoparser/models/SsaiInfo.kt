/*
 * Serializable model that pairs forecast timeline entries with vendor attributes (ad breaks,
 * non-linear ads, session id and video views); every property has a default, so decoding succeeds
 * when any field is absent from the input.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models

import com.ralranex.gmss.models.AdSparxNonLinearAd
import com.ralranex.gmss.models.GpsTimelineEntry
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Contains ad break information, forecasted ad timestamps, and session information.
 */
@Serializable
@SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.SsaiInfo")
public data class SsaiInfo(
    val forecastTimeline: List<GpsTimelineEntry> = listOf(),
    val vendorAttributes: VendorAttributes = VendorAttributes(),
) {
    /**
     * Empty companion object that gives other code a receiver for extension functions on SsaiInfo.
     */
    companion object

    /**
     * Unlike the list defaults, videoView defaults to null, so an absent field decodes differently
     * from an empty list.
     */
    @Serializable
    @SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.SsaiInfo.VendorAttributes")
    data class VendorAttributes(
        val breaks: List<AdSparxAdBreak> = listOf(),
        val nonLinearAds: List<AdSparxNonLinearAd> = listOf(),
        val sessionId: String = "",
        val videoView: List<String>? = null,
    )
}
