/*
 * Builds and refreshes ad-break timelines. createTimeline pairs a list of breaks with the forecast
 * built from that list. updateTimeline merges incoming breaks into a previous timeline and returns
 * null when the result equals the previous list, so callers can skip publishing an update.
 */
package com.veltavo.adtech.adsparx.module

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.isPreroll
import com.veltavo.adtech.core.models.timeline.buildTimeline
import com.veltavo.adtech.core.models.timeline.Timeline2
import timber.log.Timber

internal fun createTimeline(nextAdBreaks: List<AdBreak>): Timeline2 {
    val forecast = buildTimeline(nextAdBreaks)

    return object : Timeline2 {
        override val forecastTimeline = forecast
        override val adBreaks = nextAdBreaks
    }
}

/**
 * @return updated timeline or null if no changes are required
 */
internal fun updateTimeline(newBreaks: List<AdBreak>, previousTimeline: Timeline2): Timeline2? {
    // True when no previous preroll reappears by id in newBreaks, and also true when the previous
    // timeline has no prerolls.
    val staticPrerollOnly = previousTimeline.adBreaks
        .filter { it.isPreroll() }
        .none { staticPreroll -> newBreaks.any { updatedBreak -> staticPreroll.id == updatedBreak.id } }

    val breaks = when {
        // Example: previous [P @0], new [B @60] without P gives [P, B] by startPosition; if new
        // contains P, it replaces the list outright.
        staticPrerollOnly && newBreaks.isNotEmpty() -> {
            (previousTimeline.adBreaks + newBreaks).sortedBy { it.startPosition }
        }
        staticPrerollOnly -> previousTimeline.adBreaks
        else -> newBreaks
    }

    if (breaks == previousTimeline.adBreaks) {
        return null
    }

    Timber.d(
        "AdSparx Updated Breaks: ${breaks.size} \n " +
                breaks.foldIndexed("") { index, acc, adBreak ->
                    "$acc${adBreak.id} : $index @ ${adBreak.startPosition} (${adBreak.duration} long), "
                }
    )


    return createTimeline(breaks)
}
