package com.veltavo.adtech.adsparx.module

import com.ralranex.gmss.models.AdPod
import com.veltavo.adtech.common.Duration2
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.Ad2
import com.veltavo.adtech.core.models.ads.AdBreak2
import com.veltavo.adtech.gps.toAdType
import com.veltavo.adtech.gps.toTargeting

/**
 * A pod of a live out-of-band response as an ad break starting at [start] (where the manifest
 * announced it): its ads back to back, its duration theirs, its id the pod's (or its fallback id,
 * or its type and start).
 */
internal fun AdPod.toLiveAdBreak(start: MediaPosition): AdBreak2 {
    var adStart = start
    val mapped = ads.map { ad ->
        Ad2(Duration2(ad.duration), adStart, ad.id, ad.title, toAdType(ad.type), ad.events?.toTargeting() ?: Ad2.AdTargetingData())
            .also { adStart += it.duration }
    }
    return AdBreak2(
        id = id?.takeIf { it.isNotBlank() } ?: fallbackId?.takeIf { it.isNotBlank() } ?: "$type[$start]",
        ads = mapped,
        duration = mapped.fold(Duration2(0L)) { sum, ad -> sum + ad.duration },
        startPosition = start,
        type = when (type) {
            "pre", "pre0" -> AdBreak2.AdBreakType.PREROLL
            "post" -> AdBreak2.AdBreakType.POSTROLL
            else -> AdBreak2.AdBreakType.MIDROLL
        },
        typeId = type,
        targeting = AdBreak2.AdBreakTargeting(targeting.exposures.orEmpty(), targeting.placementConditions.orEmpty()),
    )
}
