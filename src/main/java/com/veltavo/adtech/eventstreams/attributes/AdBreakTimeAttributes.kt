package com.veltavo.adtech.eventstreams.attributes

import com.veltavo.adtech.common.Duration2

/**
 * Break timing attributes; breakPosition is the index of the ad break.
 */
interface AdBreakTimeAttributes {
    /**
     * Duration of the current Break.
     */
    val breakTimer: Duration2

    /**
     * Index of the ad break
     */
    val breakPosition: Int
}
