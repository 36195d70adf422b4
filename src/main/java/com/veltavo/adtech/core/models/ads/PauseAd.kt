package com.veltavo.adtech.core.models.ads

/**
 * The ad shown while playback is paused: one creative and its impression and click beacons.
 */
data class PauseAd(
    val adType: String,
    override val adSourceMetadata: Ad.AdSourceMetadata?,
    val creativeUrl: String?,
    val creativeType: String?,
    val events: PauseAdEvents,
    val creativeId: String?,
    val error: List<String>,
    override val adId: String?,
    val title: String? = null,
) : Ad {
    /**
     * The beacon URLs fired when the pause ad is shown, when it is clicked and when it is dismissed.
     */
    data class PauseAdEvents(
        val impressions: List<String>,
        val clickTracking: List<String>,
        val completions: List<String> = emptyList(),
    )
}
