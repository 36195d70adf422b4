/*
 * Serializable holder for one pod; every field has a default, so a pod still decodes when keys are
 * missing, with type empty, offset 0.0, no ads, empty targeting and empty events.
 */
package com.ralranex.gmss.models

import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxAdBreak
import kotlinx.serialization.Serializable

/**
 * An ad pod of an AdSparx live (out-of-band) response: its ads, its offset (seconds) and type
 * ("pre", "mid", "post"), and the targeting the ad server applied.
 */
@Serializable
data class AdPod(
    val id: String? = null,
    val fallbackId: String? = null,
    val type: String = "",
    val offset: Double = 0.0,
    val ads: List<AdSparxLinearAd> = emptyList(),
    val targeting: AdPodTargeting = AdPodTargeting(),
    /** The pod's own start (impressions) and end (complete) trackers, when the response has them. */
    val events: AdSparxAdBreak.Events = AdSparxAdBreak.Events(),
) {
    /**
     * Both targeting lists default to null, which keeps an absent list apart from an empty one.
     */
    @Serializable
    data class AdPodTargeting(
        val exposures: List<String>? = null,
        val placementConditions: List<String>? = null,
    )
}
