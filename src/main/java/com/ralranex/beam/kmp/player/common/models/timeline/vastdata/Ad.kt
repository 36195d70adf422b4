/*
 * Holds one ad's parsed data, with nullable fields for values an ad may lack. AdType separates ads
 * from fillers and kids bumpers. LinearBeacons adds start, midpoint, quartile and error lists to
 * the impressions and completes of the Beacons interface. OmidVerification carries one vendor's
 * script URL and its parameters.
 */
package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

/**
 * A linear ad of an ad break, with its beacons, companions, icon and verifications.
 */
data class Ad(
    val adId: String?,
    val adSourceMetadata: AdSourceMetadata?,
    val title: String?,
    val creativeId: String?,
    val beacons: Beacons,
    val errorUrls: List<String>,
    val companions: List<CompanionData>?,
    val icon: IconData?,
    val adSystem: String?,
    val adSource: String?,
    val adType: AdType,
    val verifications: List<OmidVerification>?,
) {
    enum class AdType {
        AD,
        FILLER,
        KIDS_BUMPER,
    }

    /**
     * Beacons of a linear ad: the progress and error lists on top of impressions and completes.
     */
    data class LinearBeacons(
        override val impressions: List<String>,
        val starts: List<String>,
        val midpoints: List<String>,
        val thirdQuartiles: List<String>,
        override val completes: List<String>,
        val errors: List<String>,
    ) : Beacons

    /**
     * An Open Measurement verification script and its parameters.
     */
    data class OmidVerification(
        val vendor: String,
        val resourceUrl: String,
        val verificationParameters: String,
    )
}
