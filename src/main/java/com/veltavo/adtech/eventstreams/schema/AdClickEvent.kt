/*
 * Break event schema of type START or COMPLETE; pod index, ad count and duration default to the
 * inherited break attributes, so implementers add only the title.
 */
package com.veltavo.adtech.eventstreams.schema

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.eventstreams.attributes.BreakAttributes

/**
 * An ad break started or completed.
 */
interface AdClickEvent : EventSchema, BreakAttributes {
    val type: BreakEventType

    fun adPodIndex(): Int = breakIndex
    fun adPodCount(): Int = adCount
    fun breakTitle(): String?
    fun breakDuration(): Duration = breakTimer

    enum class BreakEventType {
        START,
        COMPLETE,
    }
}
