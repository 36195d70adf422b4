package com.veltavo.player.common.models.timeline.vastdata

/**
 * Data class for technical details relating to ads.
 */
data class LinearAdData(
    val adId: String? = null,
    val adSourceMetadata: AdData.AdSourceMetadata? = null,
    val creativeId: String? = null,
    val title: String? = null,
    val beacons: BeaconEvents = BeaconEvents(),
    val error: List<String> = emptyList(),
    val viewableImpressions: List<ViewableImpression>? = null,
    val companions: List<CompanionData>? = null,
    val iconData: IconData? = null,
    val clickThroughUrl: String? = null,
    val videoId: String? = null,
    val type: Type = Type.AD,
    val adSkipAfterSeconds: Double? = null,
    val verifications: List<Verification>? = null
) {

    /**
     * Beacon events for linear ads, extending the base beacons with extra tracking lists.
     */
    data class BeaconEvents(
        override val impressions: List<String> = emptyList(),
        val firstQuartiles: List<String> = emptyList(),
        val midpoints: List<String> = emptyList(),
        val thirdQuartiles: List<String> = emptyList(),
        override val completes: List<String> = emptyList(),
        val clickTrackings: List<String>? = null,
        val skip: List<String>? = null
    ) : AdData.BeaconEvents

    /**
     * The default type in LinearAdData is AD, so only filler, bumper and sponsor entries need to
     * set it explicitly.
     */
    enum class Type {
        /**
         * A regular ad, which is used when no other type is given.
         */
        AD,

        /**
         * Filler content.
         */
        FILLER,

        /**
         * Kids bumper videos.
         */
        KIDS_BUMPER,

        /**
         * Sponsored content.
         */
        SPONSOR
    }

    /**
     * Data class which represents the information needed
     * for a viewable impression.
     */
    data class ViewableImpression(
        val id: String?,
        val inScreenTime: Double?,
        val inScreenPercent: Double?,
        val viewable: List<String>,
        val notViewable: List<String>,
        val viewUndetermined: List<String>
    )

    /**
     * Data class for ad verification details.
     */
    data class Verification(
        val vendorKey: String,
        val verificationScript: String,
        val verificationParameters: String
    )
}
