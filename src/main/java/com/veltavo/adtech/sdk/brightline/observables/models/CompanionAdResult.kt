/*
 * Models the result of a companion ad lookup: either nothing to show, or a provider's creative
 * tied to an ad break, its timing and an index.
 */
package com.veltavo.adtech.sdk.brightline.observables.models

import com.veltavo.player.common.models.timeline.AdBreak

sealed class CompanionAdResult {
    object Empty : CompanionAdResult()
    data class ShowAd(
        val provider: String,
        val creative: String,
        val rangeId: String,
        val parent: AdBreak,
        val adEndTimeMs: Long?,
        val adStartTime: Long?,
        val index: Int
    ) : CompanionAdResult()
}
