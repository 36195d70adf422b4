/*
 * Holds a parsed forecast response: a timeline of entries plus vendor attributes with a session
 * id, optional interstitial, video view and ping fields, ad breaks and non-linear ads. Every
 * constructor parameter has a default, so Kotlin code that omits any of them gets empty lists, an
 * empty session id or nulls instead of a failure.
 */
package com.veltavo.adtech.core.adapters.playbackservice.wisteria

import ai.w_2
import androidx.annotation.Keep
import com.veltavo.adtech.core.adapters.playbackservice.models.DeserializedTimelineEntry
import com.veltavo.adtech.verizon.ping.repository.vendormodels.DeserializedAd
import com.veltavo.adtech.verizon.ping.repository.vendormodels.DeserializedAdBreak

@Keep
class DeserializedWisteriaResponse(
    @w_2("forecastTimeline")
    val forecastTimeline: List<DeserializedTimelineEntry> = emptyList(),
    @w_2("vendorAttributes")
    val vendorAttributes: VendorAttributes = VendorAttributes(),
) {
    /**
     * Only interstitialURL, videoView and pingUrl are nullable, so they are the only fields
     * readers must null-check; the lists default to empty.
     */
    @Keep
    data class VendorAttributes(
        @w_2("sessionId")
        val sessionId: String = "",
        @w_2("interstitialURL")
        val interstitialURL: String? = null,
        @w_2("videoView")
        val videoView: List<String>? = null,
        @w_2("pingUrl")
        val pingUrl: String? = null,
        @w_2("breaks")
        val breaks: List<DeserializedAdBreak> = emptyList(),
        @w_2("nonLinearAds")
        val nonLinearAds: List<DeserializedAd> = emptyList(),
    )
}
