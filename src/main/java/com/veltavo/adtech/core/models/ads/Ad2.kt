package com.veltavo.adtech.core.models.ads

import com.veltavo.adtech.common.Duration2
import com.veltavo.adtech.common.MediaPosition

/**
 * One linear ad within an [AdBreak2].
 *
 * @property duration how long the ad plays
 * @property startPosition where the ad starts in the stream
 * @property type what the ad is (an ad, a filler, a kids bumper, a sponsor spot)
 */
data class Ad2(
    val duration: Duration2,
    val startPosition: MediaPosition,
    val id: String? = null,
    val title: String? = null,
    val type: AdType = AdType.AD,
    val targeting: AdTargetingData = AdTargetingData(),
) {
    /** Where the ad's window in the stream opens: its start position. */
    val window: MediaPosition
        get() = startPosition

    enum class AdType { AD, FILLER, KIDS_BUMPER, SPONSOR }

    /**
     * The ad's tracking URLs per playback milestone (the VAST impression, quartile, complete and
     * click trackers), which the client-side beaconing module calls when the ad reaches each one.
     */
    data class AdTargetingData(
        val impressions: List<String> = emptyList(),
        val firstQuartiles: List<String> = emptyList(),
        val midpoints: List<String> = emptyList(),
        val thirdQuartiles: List<String> = emptyList(),
        val completes: List<String> = emptyList(),
        val clickTracking: List<String>? = null,
    )
}
