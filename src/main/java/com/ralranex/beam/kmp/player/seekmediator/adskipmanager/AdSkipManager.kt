package com.ralranex.beam.kmp.player.seekmediator.adskipmanager

import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest

interface AdSkipManager {

    /**
     * Passing null clears the timeline.
     */
    fun updateTimeline(timeline: ManifestPeriod?)

    fun resolveSeek(seekRequest: SeekRequest): SeekMediationResponse

    /**
     * Takes the break's index as recorded by markAdBreakWatched.
     */
    fun isAdBreakWatched(adBreakIndex: Int): Boolean

    /**
     * Returns the position that a seek past the given ad break should land on:
     * POSTROLL → end of the ad break; otherwise → the start of the first content
     * part following the break. Computed from the current timeline; not stored.
     */
    fun getAdBreakSeekPosition(adBreak: AdBreak): StreamTime

    fun markAdBreakWatched(adBreakIndex: Int)

}
