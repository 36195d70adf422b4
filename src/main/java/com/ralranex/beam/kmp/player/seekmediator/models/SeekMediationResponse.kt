/*
 * Models the verdict on a user seek. The seek can be allowed, left unchanged, or sent to content.
 * It can also be redirected into an ad break, keeping a snapback destination to return to
 * afterwards.
 */
package com.ralranex.beam.kmp.player.seekmediator.models

import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak

sealed class SeekMediationResponse {

    data class Allowed(val destinationMs: StreamTime) : SeekMediationResponse()

    data class RedirectToAdBreak(
        val destinationMs: StreamTime,
        val adBreak: AdBreak,
        val snapbackDestinationMs: StreamTime,
    ) : SeekMediationResponse()

    object NoChange : SeekMediationResponse()

    data class RedirectToContent(val destinationMs: StreamTime) : SeekMediationResponse()
}
