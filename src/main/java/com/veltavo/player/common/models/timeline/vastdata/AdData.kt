/*
 * Declares ad data contracts: source metadata whose ad, creative ID and creative name getters are
 * non-null while the rest may return null, and base impression and completion beacon lists, which
 * LinearAdData.BeaconEvents implements.
 */
package com.veltavo.player.common.models.timeline.vastdata

interface AdData {

    /**
     * Metadata describing the source of an ad.
     */
    interface AdSourceMetadata {
        fun getAdId(): String

        fun getCreativeId(): String

        fun getCreativeName(): String

        fun getAdSystem(): String?

        fun getCampaignId(): String?

        fun getAdSource(): String?

        fun getCopyCode(): String?
    }

    /**
     * Base beacons
     */
    interface BeaconEvents {
        val impressions: List<String>
        val completes: List<String>
    }
}
