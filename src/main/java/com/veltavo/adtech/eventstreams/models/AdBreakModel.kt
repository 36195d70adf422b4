package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.eventstreams.attributes.BreakAttributes

class AdBreakModel(
    adBreak: AdBreak,
    adBreakIndex: Int,
) : BreakAttributes {
    /**
     * adCount always equals the number of entries joined into breakAdIds.
     */
    override val adCount: Int = adBreak.ads.size
    /**
     * Despite the name, this lists the ads' titles joined with ", "; ads without a title appear as
     * "null", and an empty break gives "".
     */
    override val breakAdIds: String = adBreak.ads.map { it.title }.joinToString()
    override val breakIndex: Int = adBreakIndex
    override val breakType: String = adBreak.type.name
    override val breakTimer: Duration = adBreak.duration
}
