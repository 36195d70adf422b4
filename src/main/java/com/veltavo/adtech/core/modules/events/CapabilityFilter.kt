/*
 * Requires only a break and its timeline index, nothing about any single ad.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.ads.AdBreak

/**
 * A place in an ad break: the break and its index in the timeline (the ad-break segments of the
 * event-stream reducers are one).
 */
interface CapabilityFilter {
    val adBreakIndex: Int
    val adBreak: AdBreak
}
