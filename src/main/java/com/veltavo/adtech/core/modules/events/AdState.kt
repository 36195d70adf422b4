package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.ads.Ad2
import com.veltavo.adtech.core.models.ads.AdBreak2

/**
 * Playback is in an ad: which ad of which break.
 */
interface AdState {
    val adIndexInBreak: Int
    val adBreakIndex: Int
    val ad: Ad2
    val adBreak: AdBreak2
}
