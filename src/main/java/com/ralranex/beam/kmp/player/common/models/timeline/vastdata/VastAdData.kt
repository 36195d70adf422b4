/*
 * Exposes a stream's empty ad breaks, non-linear ads and optional provider session id. Empty is
 * one shared instance with empty lists, a null id and identity equality.
 */
package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

interface VastAdData {
    val emptyAdBreaks: List<EmptyAdBreak>
    val nonLinearAdData: List<NonLinearAdData>
    val streamProviderSessionId: String?

    companion object {
        val Empty: VastAdData = object : VastAdData {
            override val emptyAdBreaks: List<EmptyAdBreak> = emptyList()
            override val nonLinearAdData: List<NonLinearAdData> = emptyList()
            override val streamProviderSessionId: String? = null
        }
    }
}
