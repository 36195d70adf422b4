/*
 * Lets a timeline supply its own chapters through segments, alongside the breaks and entries it
 * inherits.
 */
package com.veltavo.adtech.core.models.timeline

import com.veltavo.adtech.core.models.ads.Chapter

/**
 * A timeline that knows its content segments (the chapters between its ad breaks) rather than
 * leaving them to be derived from the gaps between the breaks.
 */
interface SegmentedTimeline : Timeline2 {
    fun segments(): List<Chapter>
}
