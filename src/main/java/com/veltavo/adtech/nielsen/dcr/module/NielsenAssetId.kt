/*
 * Maps ad models to Nielsen values: an ad's id, with null becoming an empty string, and an ad
 * break type to a Nielsen ad type.
 */
package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak.AdBreakType
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload

/**
 * The ad's id, or an empty string when it has none.
 */
internal fun LinearAd.nielsenAssetId(): String = id ?: ""

/**
 * Only PREROLL and POSTROLL map one to one; every other break type becomes MIDROLL.
 */
internal fun AdBreakType.toNielsenAdType(): RegionalNielsenPayload.Metadata.Ad.AdType {
    return when (this) {
        AdBreakType.PREROLL -> RegionalNielsenPayload.Metadata.Ad.AdType.PREROLL
        AdBreakType.POSTROLL -> RegionalNielsenPayload.Metadata.Ad.AdType.POSTROLL
        else -> RegionalNielsenPayload.Metadata.Ad.AdType.MIDROLL
    }
}
