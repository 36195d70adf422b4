package com.veltavo.adtech.eventstreams.attributes

import com.veltavo.adtech.common.Duration

/**
 * Combined definition of AdBreak and Ad attributes used to describe the context of an Ad running
 * in a break.
 */
interface AdPodAttributes : AdAttributes, BreakAttributes {
    /**
     * Duration of the current Pod.
     */
    val podTimer: Duration

    /**
     * Index of the calling ad in the current Pod.
     */
    val adIndex: Int
}
