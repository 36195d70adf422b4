/*
 * Ad data for a whole timeline, with a shared empty instance for streams without ads.
 */
package com.veltavo.player.common.models.timeline.vastdata

/**
 * Ad data of a whole timeline: the non-linear ads shown over content and the session id of the
 * stream provider that stitched the ads.
 */
interface TimelineData {
    val nonLinearAdData: List<NonLinearAdData>
    /**
     * Null when no stream provider session applies, as in the empty instance.
     */
    val streamProviderSessionId: String?

    companion object {
        /** Data of a timeline without ads. */
        val empty: TimelineData = object : TimelineData {
            override val nonLinearAdData: List<NonLinearAdData> = emptyList()
            override val streamProviderSessionId: String? = null
        }
    }
}
