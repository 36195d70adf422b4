package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.core.models.ads.Ad
import com.veltavo.adtech.core.models.ads.AdBreak2.AdBreakType
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload

/**
 * Prefers the copy code from the ad source metadata, then the ad id, and returns an empty string
 * when both are null.
 */
internal fun Ad.nielsenAssetId(): String = adSourceMetadata?.copyCode ?: adId ?: ""

/**
 * Only preroll and postroll map directly; every other break type, including any added later, is
 * reported as midroll.
 */
internal fun AdBreakType.toNielsenAdType(): RegionalNielsenPayload.Metadata.Ad.AdType {
    return when (this) {
        AdBreakType.PREROLL -> RegionalNielsenPayload.Metadata.Ad.AdType.PREROLL
        AdBreakType.POSTROLL -> RegionalNielsenPayload.Metadata.Ad.AdType.POSTROLL
        else -> RegionalNielsenPayload.Metadata.Ad.AdType.MIDROLL
    }
}
