/*
 * Builds a Timeline without ad data whose single chapter spans the whole given duration.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.common.Duration
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.TimelineData

internal fun createEmptyTimeline(duration: Duration): Timeline =
    buildTimeline {
        // Both timeline and chapter get 0L and duration.millis, so a 90-second duration gives 0 to
        // 90000 for each.
        timeline(
            "unknown",
            0L,
            duration.millis,
            { TimelineData.empty }
        ) {
            chapter(
                "unknown",
                0L,
                duration.millis
            )
        }
    }
