/*
 * Builds the attributes for one linear ad inside a break. Ad fields are delegated to an
 * AdAttributesModel and break fields to an AdBreakModel, and only the pod timer and ad index are
 * added here.
 */
package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.eventstreams.attributes.AdAttributes
import com.veltavo.adtech.eventstreams.attributes.AdPodAttributes
import com.veltavo.adtech.eventstreams.attributes.BreakAttributes

class AdPodModel(
    ad: LinearAd,
    adBreak: AdBreak,
    adIndexInBreak: Int,
    adBreakIndex: Int,
) : AdPodAttributes,
    AdAttributes by AdAttributesModel(ad),
    BreakAttributes by AdBreakModel(adBreak, adBreakIndex) {

    /**
     * Comes from the ad's own timer, not from the break duration.
     */
    override val podTimer: Duration = ad.timer
    override val adIndex: Int = adIndexInBreak
}
