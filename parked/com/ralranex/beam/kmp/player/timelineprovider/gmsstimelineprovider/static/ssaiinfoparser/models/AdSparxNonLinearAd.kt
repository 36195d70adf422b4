package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable with a default, so a payload that omits any key still decodes; only
 * events is non-null, falling back to an Events with all lists null. The class-level SerialName
 * is the name this type carries wherever that name is written into the output.
 */
@Serializable
@SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxNonLinearAd")
data class AdSparxNonLinearAd(
    val type: String? = null,
    val offset: Int? = null,
    val overlayDuration: Int? = null,
    val scalable: Boolean? = null,
    val maintainAspectRatio: Boolean? = null,
    val minSuggestedDuration: Float? = null,
    val width: Double? = null,
    val height: Double? = null,
    val expandedWidth: Double? = null,
    val expandedHeight: Double? = null,
    val adMetadata: AdMetadata? = null,
    val adVerifications: List<AdVerification>? = null,
    val htmlResources: List<String>? = null,
    val iframeResources: List<String>? = null,
    val staticResources: List<SsaiMediaFile>? = null,
    val creativeId: String? = null,
    val creativeSequence: Double? = null,
    val adParameters: String? = null,
    val apiFramework: String? = null,
    @SerialName("clickthrough") val clickThrough: String? = null,
    val events: Events = Events(),
    val error: List<String>? = null
) {
    /**
     * Lowercase keys like "adexpands" and "clicktrackings" are mapped to camelCase properties;
     * renaming a SerialName changes which JSON key is read.
     */
    @Serializable
    @SerialName("com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxNonLinearAd.Events")
    data class Events(
        @SerialName("adexpands") val adExpands: List<String>? = null,
        @SerialName("creativeviews") val creativeViews: List<String>? = null,
        val impressions: List<String>? = null,
        val completes: List<String>? = null,
        @SerialName("clicktrackings") val clickTrackings: List<String>? = null
    )
}
