/*
 * Accumulator for pingStream's scan. The defaults describe the state before any event, with no
 * next time and with isFirstEvent set, so the first reduced event yields a START.
 */
package com.veltavo.adtech.verizon.ping.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.events.StreamTime
import com.veltavo.adtech.verizon.ping.module.PingModule.PingType

data class ScanState(
    val waitingForResponse: Boolean = false,
    val nextTime: MediaPosition = PingModule.NO_TIME,
    val fromTime: MediaPosition? = null,
    val streamTime: StreamTime = StreamTime.EMPTY,
    val sendEvent: Boolean = false,
    val type: PingType? = null,
    val isSeeking: Boolean = false,
    val isFirstEvent: Boolean = true,
    val latestTimeline: Timeline2
)
