package com.veltavo.adtech.eventstreams.attributes

/**
 * Definition of Ad-related attributes used to describe
 * an ad.
 */
interface AdAttributes {
    /**
     * Name of the current creative.
     */
    val creativeName: String?

    /**
     * The current ad unique identifier.
     */
    val adId: String?

    /**
     * The identifier reported by the ad itself.
     */
    val adDescription: String

    /**
     * The current creative unique identifier.
     */
    val assetId: String

    /**
     * The current campaign unique identifier.
     */
    val campaignId: String?

    /**
     * The unique identifier of the creative from the third-party.
     */
    val thirdPartyCreativeId: String?

    /**
     * The current creative unique identifier.
     */
    val creativeId: String?
}
