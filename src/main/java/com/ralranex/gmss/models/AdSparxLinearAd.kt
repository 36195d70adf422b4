/*
 * Holds one linear video ad decoded from JSON with kotlinx.serialization, with its tracking URLs
 * grouped in the nested Events type.
 */
package com.ralranex.gmss.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Only duration has no default, so decoding JSON that lacks it throws; icons falls back to an
 * empty list, while every other missing field becomes null.
 */
@Serializable
data class AdSparxLinearAd(
    val id: String? = null,
    val title: String? = null,
    val index: Double? = null,
    val type: String? = null,

    val adMetadata: AdMetadata? = null,
    val adVerifications: List<AdSparxAdVerification>? = null,

    val videoId: String? = null,
    val duration: Double,
    val skipOffset: Double? = null,
    val viewableImpression: List<ViewableImpression>? = null,
    val creativeId: String? = null,
    val creativeSequence: Double? = null,
    val adParameters: String? = null,
    val apiFramework: String? = null,

    // Also accepted under the lowercase key "clickthrough"
    @JsonNames("clickthrough") val clickThrough: String? = null,

    val events: Events? = null,
    val icons: List<AdSparxIcon> = emptyList(),
    val companions: List<AdSparxAdCompanion>? = null,
    val error: List<String>? = null
) {
    /**
     * SerialName replaces the camelCase key rather than adding one, so "firstquartiles" matches
     * but "firstQuartiles" is not read into the field.
     */
    @Serializable
    data class Events(
        val impressions: List<String>? = null,
        @SerialName("firstquartiles") val firstQuartiles: List<String>? = null,
        val midpoints: List<String>? = null,
        @SerialName("thirdquartiles") val thirdQuartiles: List<String>? = null,
        val completes: List<String>? = null,

        @SerialName("clicktrackings") val clickTrackings: List<String>? = null
    )

    companion object
}
