/*
 * Maps one active range change to exactly one companion ad result. For a linear ad inside an ad
 * break, it loads the ad's data and picks the first supported companion and its first creative.
 * These are wrapped with the range's id, times, index and parent break in ShowAd. Every other
 * outcome, including a load error, yields Empty, so the Single never fails and the concatenated
 * stream keeps running.
 */
package com.veltavo.adtech.sdk.brightline.observables

import com.veltavo.adtech.sdk.brightline.observables.models.CompanionAdResult
import com.veltavo.adtech.sdk.playerservices.linearAdData
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import io.reactivex.Single

/**
 * Typed as a plain function so the object itself can be handed to concatMapSingle.
 */
internal object RangeEventAdMapper : Function1<ActiveRangeChangeEvent, Single<CompanionAdResult>> {

    override fun invoke(event: ActiveRangeChangeEvent): Single<CompanionAdResult> =
        event.range.let { range ->
            val adBreak = (range as? LinearAd)?.parent as? AdBreak
            // A non-null adBreak already implies a LinearAd; the is-check smart-casts range so its
            // id, times and adIndex can be read below.
            if (range is LinearAd && adBreak != null) {
                // Example: companions [X with an unsupported framework, Y with a supported one and
                // creatives c1, c2] give ShowAd with Y's framework and c1's URL; a null list, no
                // match or no creatives give Empty.
                linearAdData(range)
                    .map { linearAdData ->
                        linearAdData.companions
                            // first companion whose api framework is one of the supported ones
                            ?.firstOrNull { companion ->
                                BrightLineApiFramework.values().any { it.apiFramework == companion.apiFramework }
                            }
                            ?.let { companion ->
                                companion.creatives
                                    .firstOrNull()
                                    ?.let { creative ->
                                        CompanionAdResult.ShowAd(
                                            provider = companion.apiFramework,
                                            creative = creative.url,
                                            rangeId = range.id,
                                            parent = adBreak,
                                            adEndTimeMs = range.endTime,
                                            adStartTime = range.startTime,
                                            index = range.adIndex
                                        )
                                    }
                            }
                            ?: CompanionAdResult.Empty
                    }
                    .onErrorReturnItem(CompanionAdResult.Empty)
            } else {
                // Ranges that are not linear ads of a break still emit Empty, so subscribers can clear
                // any companion shown before.
                Single.just<CompanionAdResult>(CompanionAdResult.Empty)
            }
        }

}
