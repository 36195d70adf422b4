/*
 * Holds a parsed playback-service response: an optional schema version, a forecast timeline and
 * vendor attributes. Each field has a default, so a body that lacks a key yields empty lists or
 * null instead of missing values.
 */
package com.veltavo.adtech.core.adapters.playbackservice.gps

import ai.SerializedName
import androidx.annotation.Keep
import com.veltavo.adtech.core.adapters.playbackservice.models.DeserializedTimelineEntry
import com.veltavo.adtech.core.adsparx.adapter.vendormodels.DeserializedAdBreak
import com.veltavo.adtech.core.adsparx.adapter.vendormodels.DeserializedNonLinearAd

@Keep
data class DeserializedGpsResponse(
    @SerializedName("adMetadataSchemaVersion") val adMetadataSchemaVersion: String? = null,
    @SerializedName("forecastTimeline") val forecastTimeline: List<DeserializedTimelineEntry> = listOf(),
    @SerializedName("vendorAttributes") val vendorAttributes: VendorAttributes = VendorAttributes(),
) {
    /**
     * Carries ad breaks, non-linear ads, a session id that defaults to empty, and optional
     * video-view strings.
     */
    @Keep
    data class VendorAttributes(
        @SerializedName("breaks") val breaks: List<DeserializedAdBreak> = listOf(),
        @SerializedName("nonLinearAds") val nonLinearAds: List<DeserializedNonLinearAd> = listOf(),
        @SerializedName("sessionId") val sessionId: String = "",
        @SerializedName("videoView") val videoView: List<String>? = null,
    )
}
