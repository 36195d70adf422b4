/*
 * Holds a received forecast's timeline entries and ad breaks as a Timeline2, which reduceState
 * keeps as the latest timeline.
 */
package com.veltavo.adtech.verizon.ping.module

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.models.timeline.Timeline2

internal class PingTimeline(
        override val forecastTimeline: List<TimelineEntry>,
        override val adBreaks: List<AdBreak>
) : Timeline2
