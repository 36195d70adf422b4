package com.veltavo.adtech.core.models.ads

import com.veltavo.adtech.common.Duration

/**
 * A sponsor's overlay shown over content at a time offset for an overlay duration.
 */
data class BrandedContentAd(
    val scalable: Boolean?,
    val adType: String,
    val timeOffset: Duration?,
    val overlayDuration: Duration?,
    val width: Double?,
    val height: Double?,
    override val adSourceMetadata: Ad.AdSourceMetadata?,
    val creativeUrl: String?,
    val creativeType: String?,
    val creativeId: String?,
    val events: BrandedContentEvents,
    val error: List<String>,
    val title: String?,
    override val adId: String? = null,
) : Ad {
    /**
     * The beacon URLs fired when the overlay is shown and when it is clicked.
     */
    data class BrandedContentEvents(
        val impressions: List<String>,
        val clickTracking: List<String>,
    )
}
