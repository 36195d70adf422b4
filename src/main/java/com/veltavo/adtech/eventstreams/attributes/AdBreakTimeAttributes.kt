package com.veltavo.adtech.eventstreams.attributes

import com.veltavo.adtech.common.Duration

/**
 * Break timing attributes; breakPosition is the index of the ad break.
 */
interface AdBreakTimeAttributes {
    /**
     * Duration of the current Break.
     */
    val breakTimer: Duration

    /**
     * Index of the ad break
     */
    val breakPosition: Int
}
