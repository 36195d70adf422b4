/*
 * Beacon schema that adds the break's type as text and its duration.
 */
package com.veltavo.adtech.eventstreams.schema

import com.veltavo.adtech.common.Duration

/**
 * A beacon of an ad break.
 */
interface AdBreakStartEvent : BeaconSchema {
    val breakType: String

    fun breakDuration(): Duration
}
