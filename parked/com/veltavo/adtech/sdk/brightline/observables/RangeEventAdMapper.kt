package com.veltavo.adtech.sdk.brightline.observables

import com.veltavo.adtech.sdk.brightline.observables.models.CompanionAdResult
import com.veltavo.adtech.sdk.playerservices.linearAdData
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.models.timeline.LinearAd
import io.reactivex.Single

/**
 * Maps every active range change to exactly one result, so the stream emits a value for every
 * event.
 */
internal object RangeEventAdMapper : Function1<ActiveRangeChangeEvent, Single<CompanionAdResult>> {

    override fun invoke(event: ActiveRangeChangeEvent): Single<CompanionAdResult> =
        event.range.let { range ->
            if (range is LinearAd) {
                // A companion is found only when its api framework matches a
                // BrightLineApiFramework value and it has at least one creative. Only the first
                // such companion and its first creative are used.
                range.linearAdData()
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
                                        CompanionAdResult.Found(
                                            apiFramework = companion.apiFramework,
                                            payload = creative.url,
                                            companyAdId = range.toString(),
                                            durationId = range.parent,
                                            endTime = range.endTime,
                                            startTime = range.startTime,
                                            adIndex = range.index
                                        )
                                    }
                            }
                            ?: CompanionAdResult.NoCompanion
                    }
            } else {
                // Ranges that are not linear ads still emit NoCompanion, so subscribers can clear
                // any companion shown before.
                Single.just<CompanionAdResult>(CompanionAdResult.NoCompanion)
            }
        }

}
