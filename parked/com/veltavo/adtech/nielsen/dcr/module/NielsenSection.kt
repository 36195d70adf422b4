package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.core.modules.events.EventStreamsAdapter
import com.veltavo.adtech.core.modules.events.TimeOffset

/**
 * Each section carries its time offset; Complete marks the end of counting.
 */
sealed class NielsenSection {
    abstract val timeOffset: TimeOffset

    data class Content(override val timeOffset: TimeOffset, val chapterState: EventStreamsAdapter) :
        NielsenSection()

    data class Ad(override val timeOffset: TimeOffset, val adState: AdState) : NielsenSection()
    data class Complete(override val timeOffset: TimeOffset) : NielsenSection()
}
