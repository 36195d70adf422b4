/*
 * Gives the non-linear ads one shared shape: an optional id and optional source data, either of
 * which may be missing. Because the interface is sealed, all its implementations live in this
 * package and module, so a when over an Ad can be exhaustive.
 */
package com.veltavo.adtech.core.models.ads

/**
 * An ad the SDK reports on outside the linear ad breaks (pause, ticket stub, branded content):
 * its id and where the ad server says it came from.
 */
sealed interface Ad {
    val adId: String?
    val adSourceMetadata: AdSourceMetadata?

    /**
     * The ad server's description of the ad's source: campaign, creative, advertiser and system.
     */
    data class AdSourceMetadata(
        val adId: String? = null,
        val campaignId: String? = null,
        val creativeId: String? = null,
        val advertiserId: String? = null,
        val creativeName: String? = null,
        val copyCode: String? = null,
        val adSystem: String? = null,
        val adSource: String? = null,
    )
}
