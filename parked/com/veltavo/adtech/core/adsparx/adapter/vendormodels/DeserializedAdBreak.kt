/*
 * Describes one parsed ad break: nullable ids, duration and time offset as doubles, a position
 * string, tracking events and its linear ads.
 */
package com.veltavo.adtech.core.adsparx.adapter.vendormodels

import ai.w_2
import androidx.annotation.Keep

@Keep
data class DeserializedAdBreak(
    @w_2("id")
    val id: String?,
    @w_2("breakId")
    val breakId: String?,
    @w_2("duration")
    val duration: Double,
    @w_2("timeOffset")
    val timeOffset: Double,
    @w_2("position")
    val position: String,
    @w_2("events")
    val events: Events,
    @w_2("ads")
    val ads: List<DeserializedLinearAd>
) {
    /**
     * Either event URL list may be null, so callers must check before iterating.
     */
    @Keep
    data class Events(
        @w_2("impressions")
        val impressions: List<String>?,
        @w_2("complete")
        val complete: List<String>?
    )
}
