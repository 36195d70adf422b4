package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.common.Duration2
import com.veltavo.adtech.core.models.ads.AdBreak2
import com.veltavo.adtech.eventstreams.attributes.BreakAttributes

class AdBreakModel(
    adBreak: AdBreak2,
    adBreakIndex: Int,
) : BreakAttributes {
    /**
     * adCount always equals the number of entries joined into breakAdIds.
     */
    override val adCount: Int = adBreak.ads.size
    /**
     * Despite the name, this lists creative names joined with ", "; ads without metadata appear as
     * "null", and an empty break gives "".
     */
    override val breakAdIds: String = adBreak.ads.map { it.adSourceMetadata?.creativeName }.joinToString()
    override val breakIndex: Int = adBreakIndex
    override val breakType: String = adBreak.breakType
    override val breakTimer: Duration2 = adBreak.timer
}
