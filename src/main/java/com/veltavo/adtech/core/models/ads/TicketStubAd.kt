package com.veltavo.adtech.core.models.ads

import com.veltavo.adtech.common.Duration

/**
 * The small overlay ad shown over content at a time offset for an overlay duration.
 */
data class TicketStubAd(
    val scalable: Boolean?,
    val adType: String,
    val timeOffset: Duration?,
    val overlayDuration: Duration?,
    val width: Double?,
    val height: Double?,
    override val adSourceMetadata: Ad.AdSourceMetadata?,
    val creativeId: String?,
    val error: List<String>,
    val creativeUrl: String?,
    val creativeType: String?,
    val targeting: TicketStubTargeting,
    override val adId: String?,
    val title: String?,
    val clickThroughUrl: String? = null,
) : Ad {
    /**
     * The beacon URLs fired when the ticket stub is shown, when it is clicked and when it is hidden.
     */
    data class TicketStubTargeting(
        val impressions: List<String>,
        val clickTracking: List<String>,
        val completions: List<String> = emptyList(),
    )
}
