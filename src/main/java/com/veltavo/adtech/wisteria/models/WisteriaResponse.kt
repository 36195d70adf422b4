/*
 * Holds a kotlinx-serializable response pairing a GPS forecast timeline with vendor ad data; every
 * property has a default, so decoding tolerates missing keys.
 */
package com.veltavo.adtech.wisteria.models

import com.veltavo.adtech.verizon.ping.repository.vendormodels.DeserializedAd
import com.veltavo.adtech.verizon.ping.repository.vendormodels.DeserializedAdBreak
import com.ralranex.gmss.models.GpsTimelineEntry
import kotlinx.serialization.Serializable

/**
 * An empty JSON object decodes to an empty timeline and default vendor attributes.
 */
@Serializable
class WisteriaResponse(
    val forecastTimeline: List<GpsTimelineEntry> = listOf(),
    val vendorAttributes: VendorAttributes = VendorAttributes()
) {

    /**
     * URL fields and videoView default to null when absent, while sessionId, breaks and
     * nonLinearAds default to empty values instead.
     */
    @Serializable
    data class VendorAttributes(
        val sessionId: String = "",
        val interstitialURL: String? = null,
        val videoView: List<String>? = null,
        val pingUrl: String? = null,
        val breaks: List<DeserializedAdBreak> = emptyList(),
        val nonLinearAds: List<DeserializedAd> = emptyList()
    )
}
