/*
 * Models one linear ad from parsed SSAI info for kotlinx.serialization, with a nested type for its
 * tracking URL lists; every field except duration has a default, so absent keys decode to null or
 * empty.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Decoding fails if duration is missing, since it has no default; icons falls back to an empty
 * list rather than null, and clickThrough also accepts the lowercase key clickthrough when the
 * Json instance allows alternative names.
 */
@Serializable
@SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxLinearAd")
data class AdSparxLinearAd(
    val id: String? = null,
    val title: String? = null,
    val index: Int? = null,
    val type: String? = null,
    val adMetadata: AdMetadata? = null,
    val adVerifications: List<AdVerification>? = null,
    val videoId: String? = null,
    val duration: Double,
    val skipOffset: Double? = null,
    val creativeId: String? = null,
    val creativeSequence: Double? = null,
    val adParameters: String? = null,
    val apiFramework: String? = null,
    @JsonNames("clickthrough")
    val clickThrough: String? = null,
    val events: Events? = null,
    val icons: List<Icon2> = emptyList(),
    val companions: List<CompanionAd>? = null,
    val error: List<String>? = null,
) {
    @Serializable
    @SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxLinearAd.Events")
    data class Events(
        val impressions: List<String>? = null,
        @SerialName("firstquartiles")
        val firstQuartiles: List<String>? = null,
        val midpoints: List<String>? = null,
        @SerialName("thirdquartiles")
        val thirdQuartiles: List<String>? = null,
        val completes: List<String>? = null,
        @SerialName("clicktrackings")
        val clickTrackings: List<String>? = null,
    )
}
