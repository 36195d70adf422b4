package com.veltavo.adtech.nielsen.dcr.module.sweden

import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.nielsen.dcr.domain.sweden.NielsenAdMetadataSE
import com.veltavo.adtech.nielsen.dcr.domain.toYesNo
import com.veltavo.adtech.nielsen.dcr.module.nielsenAssetId
import com.veltavo.adtech.nielsen.dcr.module.toNielsenAdType

/**
 * Maps one ad into Swedish ad metadata; skippable is always reported as "no", and a missing ad
 * system becomes an empty string rather than null.
 */
internal fun buildAdMetadata(adState : AdState): NielsenAdMetadataSE {
    return NielsenAdMetadataSE(
        type = adState.adBreak.breakType.toNielsenAdType(),
        assetid = adState.ad.nielsenAssetId(),
        duration = adState.ad.duration,
        skippable = false.toYesNo(),
        hasadcreativeid = (!adState.ad.creativeId.isNullOrBlank()).toYesNo(),
        adsystem = adState.ad.adSourceMetadata?.adSystem.orEmpty(),
        adidx = NielsenAdMetadataSE.AdIdx(
            current = adState.adIndex,
            total = adState.adBreak.ads.size
        )
    )
}
