package com.ralranex.beam.kmp.player.seekmediator.gmssseekmediator.adskip

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.findLeafRange
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreakType
import com.ralranex.beam.kmp.player.common.models.timeline.ContainerRange
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.seekmediator.adskipmanager.AdSkipManager
import com.ralranex.beam.kmp.player.seekmediator.gmssseekmediator.models.TimelineState
import com.ralranex.beam.kmp.player.seekmediator.gmssseekmediator.models.isAdBreakWatched
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest

class GmssAdSkipManager() : AdSkipManager {
    var timeline: ManifestPeriod? = null
    val state: TimelineState = TimelineState()

    override fun updateTimeline(timeline: ManifestPeriod?) {
        this.timeline = timeline
        // Containers and ad breaks are split from the timeline children in order; a null timeline
        // empties both lists.
        state.contentList =
            timeline?.children?.filterIsInstance<ContainerRange>() ?: emptyList()
        state.adBreakList =
            timeline?.children?.filterIsInstance<AdBreak>() ?: emptyList()
    }

    override fun resolveSeek(seekRequest: SeekRequest): SeekMediationResponse {
        val seekStartPositionMs = seekRequest.seekStartPositionMs
        val seekDestinationPositionMs = seekRequest.seekDestinationPositionMs
        // The order matters: an entry into a break is handled before the in-break check, and
        // backward seeks are always allowed.
        return when {
            // seeking from a regular content range into an ad-break range
            isSeekingIntoAdBreak(seekStartPositionMs, seekDestinationPositionMs)
                -> resolveSeekIntoAdBreak(seekStartPositionMs, seekDestinationPositionMs)

            // seeking within an ad-break range
            isInAdBreak(seekStartPositionMs)
                -> SeekMediationResponse.NoChange

            // seeking backward to a regular content range
            seekDestinationPositionMs < seekStartPositionMs
                -> SeekMediationResponse.Allowed(seekDestinationPositionMs)

            // seeking forward to a regular content range
            else
                -> resolveUnwatchedAdBreakSeek(seekRequest)
        }
    }

    fun isSeekingIntoAdBreak(startMs: StreamTime, endMs: StreamTime): Boolean {
        val startParent = timeline?.let { it.findLeafRange(startMs) }?.parent
        val endParent = timeline?.let { it.findLeafRange(endMs) }?.parent
        return startParent is ContainerRange && endParent is AdBreak
    }

    /**
     * Resolves a seek from content into an ad break.
     * A short backward seek lands ahead of a non-preroll ad break,
     * an unwatched non-preroll ad break is played,
     * otherwise the seek is redirected to the content after the ad break.
     */
    fun resolveSeekIntoAdBreak(
        seekStartPositionMs: StreamTime,
        seekDestinationPositionMs: StreamTime,
    ): SeekMediationResponse {
        val seekDestinationParent = timeline?.let {
            it.findLeafRange(
                seekDestinationPositionMs
            )
        }?.parent

        // Without a timeline or without a break at the destination, the seek is left as NoChange.
        val entryAdBreak = (seekDestinationParent as? AdBreak) ?: return SeekMediationResponse.NoChange
        // The watched lookup uses the break's own index, the one markAdBreakWatched records.
        val destinationAdBreakWatched = state.isAdBreakWatched(entryAdBreak.adBreakIndex)

        // True only for a backward seek of at most adSkipThreshold, so with start 130000 and
        // destination 125000 the 5000 ms gap qualifies.
        val adBreakPlayedShortTime =
            seekDestinationPositionMs < seekStartPositionMs &&
                seekStartPositionMs - seekDestinationPositionMs <= adSkipThreshold

       return when {
            // This check comes before the watched check, so a short backward seek into an
            // unwatched midroll still lands ahead of it instead of playing it.
            entryAdBreak.type != AdBreakType.PREROLL && adBreakPlayedShortTime -> {
                // Lands adSkipThreshold before the break, so a break starting at 60000 gives
                // 50000.
                val positionAheadOfAdBreak = entryAdBreak.startTimeMs - adSkipThreshold
                SeekMediationResponse.Allowed(positionAheadOfAdBreak)
            }

            !destinationAdBreakWatched && entryAdBreak.type != AdBreakType.PREROLL -> {
                // play the unwatched destination ad break
                SeekMediationResponse.RedirectToAdBreak(entryAdBreak.startTimeMs, entryAdBreak, getAdBreakSeekPosition(entryAdBreak))
            }
            else -> SeekMediationResponse.RedirectToContent(getAdBreakSeekPosition(entryAdBreak))
        }
    }

    override fun isAdBreakWatched(adBreakIndex: Int): Boolean =
        state.isAdBreakWatched(adBreakIndex)

    fun isInAdBreak(startMs: StreamTime): Boolean {
        val startParent =
            timeline?.let { it.findLeafRange(startMs) }?.parent
        return startParent is AdBreak
    }

    // Computed from the current timeline; not stored.
    override fun getAdBreakSeekPosition(adBreak: AdBreak): StreamTime =
        if (adBreak.type == AdBreakType.POSTROLL) {
            adBreak.endTimeMs
        } else {
            // Throws NoSuchElementException when no content range starts at or after the break
            // end, for example a non-postroll break with no content after it.
            state.contentList.first { it.startTimeMs >= adBreak.endTimeMs }.startTimeMs
        }

    override fun markAdBreakWatched(adBreakIndex: Int) {
        // Adding an index that is already in the set has no effect.
        state.watchedAdBreakIndices.add(adBreakIndex)
    }

    // Collects the unwatched, non-preroll ad breaks between the seek start and destination
    fun resolveUnwatchedAdBreakSeek(seekRequest: SeekRequest): SeekMediationResponse {

        val remainingAdBreaks =
            state.adBreakList.filter {
                // A break starting exactly at the seek start is excluded and one starting exactly
                // at the destination is included.
                it.startTimeMs > seekRequest.seekStartPositionMs &&
                    it.startTimeMs <= seekRequest.seekDestinationPositionMs &&
                    it.type != AdBreakType.PREROLL && !isAdBreakWatched(it.adBreakIndex)
            }
        return if (remainingAdBreaks.isNotEmpty())
            resolveAdBreakSeek(remainingAdBreaks, findFirstUnwatchedAdBreak(state), seekRequest)
        else
            SeekMediationResponse.Allowed(seekRequest.seekDestinationPositionMs)
    }

    /**
     * Finds the first unwatched ad break of type MIDROLL from the timeline state.
     *
     * @param state The timeline state containing ad break information
     * @return The first unwatched MIDROLL ad break, or null if all ad breaks are watched
     */
    fun findFirstUnwatchedAdBreak(
        state: TimelineState,
    ): AdBreak? {
        return findFirstUnwatchedMidroll(
            state.adBreakList,
            state.watchedAdBreakIndices
        )
    }

    /**
     * Checks if all ad breaks have been watched.
     *
     * @param watchedAdBreakIds Set of watched ad break identifiers
     * @param allAdBreaks List of all available ad breaks
     * @return true if all ad breaks are marked as watched
     */
    fun areAllAdBreaksWatched(
        watchedAdBreakIds: Set<Int>,
        allAdBreaks: List<AdBreak>
    ): Boolean {
        // Compares only sizes, so it holds when the watched set has as many entries as the list
        // has breaks.
        return watchedAdBreakIds.size == allAdBreaks.size
    }

    /**
     * Finds the first un-watched MIDROLL ad break in the list.
     *
     * @param allAdBreaks List of all available ad breaks
     * @param watchedAdBreakIndices Set of already watched ad break indices
     * @return First un-watched MIDROLL ad break, or null if none found
     */
    fun findFirstUnwatchedMidroll(
        allAdBreaks: List<AdBreak>,
        watchedAdBreakIndices: Set<Int>
    ): AdBreak? {
        if (areAllAdBreaksWatched(
                watchedAdBreakIndices,
                allAdBreaks
            )
        ) {
            return null
        }
        return allAdBreaks.firstOrNull {
            it.type == AdBreakType.MIDROLL && !watchedAdBreakIndices.contains(
                it.adBreakIndex
            )
        }
    }

    fun resolveAdBreakSeek(
        unwatchedAdBreaks: List<AdBreak>,
        firstUnwatchedAdBreak: AdBreak?,
        seekRequest: SeekRequest
    ): SeekMediationResponse {
        return when {
            // An unwatched postroll in range always wins over midrolls; content then resumes at
            // the seek destination.
            unwatchedAdBreaks.any { it.type == AdBreakType.POSTROLL } -> {
                val postrollBreak =
                    unwatchedAdBreaks.first { it.type == AdBreakType.POSTROLL }
                SeekMediationResponse.RedirectToAdBreak(
                    postrollBreak.startTimeMs,
                    postrollBreak,
                    seekRequest.seekDestinationPositionMs
                )
            }

            unwatchedAdBreaks.isNotEmpty() -> {
                // The first unwatched midroll in the whole timeline is preferred, even when it
                // lies outside the seek range; without one, the first break in range is used.
                val targetBreak: AdBreak = firstUnwatchedAdBreak ?: unwatchedAdBreaks.first()
                // Direct unwatched ad break
                SeekMediationResponse.RedirectToAdBreak(
                    targetBreak.startTimeMs,
                    targetBreak,
                    seekRequest.seekDestinationPositionMs
                )
            }

            else -> SeekMediationResponse.Allowed(seekRequest.seekDestinationPositionMs)
        }
    }

    companion object {
        val adSkipThreshold: Duration = Duration(10_000)
    }
}
