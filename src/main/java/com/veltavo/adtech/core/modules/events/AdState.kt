/*
 * Names the current ad by its index within the break and by the index of that break.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak

/**
 * Playback is in an ad: which ad of which break.
 */
interface AdState {
    val adIndexInBreak: Int
    val adBreakIndex: Int
    val ad: LinearAd
    val adBreak: AdBreak
}
