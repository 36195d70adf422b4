/*
 * A contract for turning a hit category, playback session, stream start time, elapsed duration and
 * optional ad into a GemiusHit.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.Duration
import java.util.Date

interface HitFactory {
    fun createHit(
        hitCategory: HitCategory,
        stream: PlaybackSession,
        streamStartTimeStamp: Date,
        elapsed: Duration,
        ad: ActiveMaterial.Ad?
    ): GemiusHit
}
