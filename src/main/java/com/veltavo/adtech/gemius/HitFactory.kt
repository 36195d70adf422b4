package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.Duration2
import java.util.Date

/**
 * Builds the hit for one category at a point in a playback session.
 */
interface HitFactory {
    fun createHit(
        hitCategory: HitCategory,
        stream: PlaybackSession,
        streamStartTimeStamp: Date,
        elapsed: Duration2,
        ad: ActiveMaterial.Ad?
    ): GemiusHit
}
