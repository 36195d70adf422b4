package com.veltavo.adtech.nielsen.dcr.module.sweden

import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.nielsen.dcr.domain.sweden.NielsenAdMetadataSE
import com.veltavo.adtech.nielsen.dcr.domain.toYesNo
import com.veltavo.adtech.nielsen.dcr.module.nielsenAssetId
import com.veltavo.adtech.nielsen.dcr.module.toNielsenAdType

/**
 * Maps one ad into Swedish ad metadata; skippable is always reported as "no", and the ad system,
 * which the linear ad model does not carry, as an empty string.
 */
internal fun buildAdMetadata(adState : AdState): NielsenAdMetadataSE {
    return NielsenAdMetadataSE(
        type = adState.adBreak.type.toNielsenAdType(),
        assetid = adState.ad.nielsenAssetId(),
        duration = adState.ad.duration,
        skippable = false.toYesNo(),
        hasadcreativeid = (!adState.ad.id.isNullOrBlank()).toYesNo(),
        adsystem = "",
        adidx = NielsenAdMetadataSE.AdIdx(
            current = adState.adIndexInBreak,
            total = adState.adBreak.ads.size
        )
    )
}
