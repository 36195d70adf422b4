package com.veltavo.player.common.models.timeline.vastdata

/**
 * A non-linear ad of the timeline (pause ad, overlay...): its creatives, beacons and where and how
 * long it shows.
 */
data class NonLinearAdData(
    val type: String? = null,
    val adId: String? = null,
    val adSourceMetadata: AdData.AdSourceMetadata? = null,
    val creativeId: String? = null,
    val title: String? = null,
    val beacons: AdData.BeaconEvents = PauseAdData.BeaconEvents(),
    val errorUrls: List<String> = emptyList(),
    val images: List<Image> = emptyList(),
    val timeOffset: Int? = null,
    val overlayDuration: Int? = null,
    val width: Double? = null,
    val height: Double? = null,
    val clickThroughUrl: String? = null,
) {
    /** A creative image of the ad and its MIME type. */
    data class Image(val url: String, val creativeType: String)
}
