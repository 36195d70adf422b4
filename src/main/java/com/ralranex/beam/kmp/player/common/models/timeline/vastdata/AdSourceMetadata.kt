package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

/**
 * Metadata about the source of the ad.
 */
interface AdSourceMetadata {
    /**
     * String fields are non-null, so an implementation must supply a value even when the source
     * has none.
     */
    val adSystem: String
    val adSource: String
    val adId: String
    /**
     * The only optional field; null means no campaign id was available.
     */
    val campaignId: String?
    val creativeId: String
    val creativeName: String
    val copyCode: String
}
