/*
 * Describes a non-linear ad decoded with kotlinx.serialization. Nearly every property defaults to
 * null, so JSON that leaves out a key still decodes, and the absent field reads as null.
 */
package com.ralranex.gmss.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike its siblings, events is non-null and defaults to an empty Events. Callers can read its
 * lists without checking events first. The clickthrough key maps to clickThrough.
 */
@Serializable
data class AdSparxNonLinearAd(
    val type: String? = null,
    val offset: Double? = null,
    val overlayDuration: Double? = null,
    val scalable: Boolean? = null,
    val maintainAspectRatio: Boolean? = null,
    val minSuggestedDuration: Float? = null,
    val width: Double? = null,
    val height: Double? = null,
    val expandedWidth: Double? = null,
    val expandedHeight: Double? = null,
    val adMetadata: AdMetadata? = null,
    val adVerifications: List<AdSparxAdVerification>? = null,
    val htmlResources: List<String>? = null,
    val iframeResources: List<String>? = null,
    val staticResources: List<AdSparxStaticResource>? = null,
    val creativeId: String? = null,
    val creativeSequence: Double? = null,
    val adParameters: String? = null,
    val apiFramework: String? = null,
    @SerialName("clickthrough")
    val clickThrough: String? = null,
    val events: Events = Events(),
    val error: List<String>? = null
) {
    /**
     * Groups tracking URL lists whose JSON keys are lowercase, mapped through SerialName. When
     * events is absent, every list here is null rather than empty.
     */
    @Serializable
    data class Events(
        @SerialName("adexpands")
        val adExpands: List<String>? = null,
        @SerialName("creativeviews")
        val creativeViews: List<String>? = null,
        val impressions: List<String>? = null,
        val completes: List<String>? = null,
        @SerialName("clicktrackings")
        val clickTrackings: List<String>? = null
    )
}
