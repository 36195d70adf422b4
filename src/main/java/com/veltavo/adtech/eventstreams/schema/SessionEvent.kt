/*
 * Schema for an ad's START or COMPLETE, whose count and duration default to the inherited pod
 * attributes; the sequence shifts adIndex by one, so adIndex 2 gives 3.
 */
package com.veltavo.adtech.eventstreams.schema

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.eventstreams.attributes.AdPodAttributes

/**
 * An ad of a break started or completed.
 */
interface SessionEvent : EventSchema, AdPodAttributes {
    val type: AdEventType

    /** Position of the ad in its break, from 1. */
    fun adSequence(): Int = adIndex + 1
    fun adType(): String
    fun adTitle(): String?

    /** 1 when the ad is the last of its break, else 0. */
    fun adFlags(): Int
    fun adPodCount(): Int = adCount
    fun adDuration(): Duration = podTimer

    enum class AdEventType {
        START,
        COMPLETE,
    }
}
