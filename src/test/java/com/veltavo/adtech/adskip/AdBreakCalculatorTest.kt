/*
 * Exercises AdBreakCalculator's pure functions on one VOD layout of four breaks, including a break
 * with no ads, and a timeline whose chapter edges sit slightly off the break edges. The state
 * helper builds an AdBreakState from a set of watched break ids, so each test varies only what has
 * been watched. Positions are written in seconds and stored as milliseconds. The tests cover
 * choosing the next break to watch, locating positions in breaks, and building the skip,
 * watch-different and empty-break actions from that state.
 */
package com.veltavo.adtech.adskip

import com.veltavo.adtech.adskip.AdBreakCalculator.createEmptyAdBreakAction
import com.veltavo.adtech.adskip.AdBreakCalculator.createSkipAction
import com.veltavo.adtech.adskip.AdBreakCalculator.createWatchDifferentAction
import com.veltavo.adtech.adskip.AdBreakCalculator.findAdBreakAt
import com.veltavo.adtech.adskip.AdBreakCalculator.findAdBreakStartingAt
import com.veltavo.adtech.adskip.AdBreakCalculator.findChapterStartAfterAdBreak
import com.veltavo.adtech.adskip.AdBreakCalculator.hasAdWithDuration
import com.veltavo.adtech.adskip.AdBreakCalculator.isPositionInAdBreak
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdBreakEventData
import com.veltavo.adtech.core.modules.events.CoordinatorEventData
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.core.modules.events.StreamEventData
import com.veltavo.adtech.core.modules.events.StreamInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The ad skip rules: which break must still be watched, where a seek over a watched break lands,
 * and where a seek into a watched break is sent instead. Stream (seconds): preroll 0-30,
 * chapter 30-330, midroll A 330-360, chapter 360-660, empty midroll E at 660, chapter 660-960,
 * midroll B 960-990, chapter 990-.
 */
class AdBreakCalculatorTest {

    /**
     * Both helpers scale by 1000, so s(330) is MediaPosition(330_000).
     */
    private fun s(seconds: Long) = MediaPosition(seconds * 1000L)
    private fun d(seconds: Long) = Duration(seconds * 1000L)

    /**
     * A length of 0 gives a break with no ads and zero duration, which is how E is built. Every
     * other break holds one linear ad spanning all of it.
     */
    private fun adBreak(id: String, start: Long, length: Long, type: AdBreak.AdBreakType = AdBreak.AdBreakType.MIDROLL) =
        AdBreak(id, if (length > 0) listOf(LinearAd(d(length), s(start))) else emptyList(), d(length), s(start), type)

    private val preroll = adBreak("pre", 0, 30, AdBreak.AdBreakType.PREROLL)
    private val midA = adBreak("A", 330, 30)
    private val empty = adBreak("E", 660, 0)
    private val midB = adBreak("B", 960, 30)
    /**
     * Timeline entries refer to breaks by index into this list: 1 is A, 2 is E and 3 is B, so the
     * order must stay.
     */
    private val breaks = listOf(preroll, midA, empty, midB)

    /**
     * Start, end and position of each entry are all set to the same moment.
     */
    private fun breakEntry(index: Int, type: TimelineEntry.AdBreakEntry.AdBreakEntryType, at: MediaPosition) =
        TimelineEntry.AdBreakEntry(type, index, 0, breaks[index], at, at, at)

    /**
     * Each chapter lasts 300 s from its position.
     */
    private fun chapterEntry(index: Int, type: TimelineEntry.ContentItem.ContentItemType, at: MediaPosition) =
        TimelineEntry.ContentItem(type, index, Chapter(at, d(300)), at, at, at)

    /**
     * The watched ids are copied into a new mutable set, so a calculation may add to it without
     * touching the caller's set.
     */
    private fun state(watched: Set<String> = emptySet()) = AdBreakState(
        streamType = StreamType.VOD,
        allAdBreaks = breaks,
        watchedAdBreakIds = watched.toMutableSet(),
        adBreakTimelineEntries = listOf(
            breakEntry(1, TimelineEntry.AdBreakEntry.AdBreakEntryType.START, s(330)),
            breakEntry(1, TimelineEntry.AdBreakEntry.AdBreakEntryType.COMPLETE, s(360)),
            breakEntry(3, TimelineEntry.AdBreakEntry.AdBreakEntryType.START, s(960)),
            breakEntry(3, TimelineEntry.AdBreakEntry.AdBreakEntryType.COMPLETE, s(990)),
        ),
        chapterTimelineEntries = listOf(
            // Chapter boundaries a little off the break edges: matched within one second.
            chapterEntry(0, TimelineEntry.ContentItem.ContentItemType.COMPLETE, MediaPosition(329_500L)),
            chapterEntry(1, TimelineEntry.ContentItem.ContentItemType.START, MediaPosition(360_400L)),
            chapterEntry(2, TimelineEntry.ContentItem.ContentItemType.START, s(990)),
        ),
    )

    @Test
    fun nextBreakToWatchIsTheFirstUnwatchedMidrollWithAds() {
        // With nothing watched, A is chosen rather than the preroll, so the preroll is not offered
        // as a break to watch.
        assertEquals(midA, AdBreakCalculator.findNextAdBreak(state()))
        // E comes before B but has no ads, so B is chosen once pre and A are watched.
        assertEquals(midB, AdBreakCalculator.findNextAdBreak(state(setOf("pre", "A"))))
        // Only the empty break is left: it is still offered.
        assertEquals(empty, AdBreakCalculator.findNextAdBreak(state(setOf("pre", "A", "B"))))
        // Once E is watched too, nothing is left. isEveryAdBreakWatched likewise needs E's id, not
        // only the breaks with ads.
        assertNull(AdBreakCalculator.findNextAdBreak(state(setOf("pre", "A", "E", "B"))))
        assertTrue(AdBreakCalculator.isEveryAdBreakWatched(state(setOf("pre", "A", "E", "B"))))
        assertFalse(AdBreakCalculator.isEveryAdBreakWatched(state(setOf("pre", "A", "B"))))
    }

    @Test
    fun positionsInsideABreakAreFoundAndTheBreakEndIsOutside() {
        // 345 s lies within A's span of 330 to 360 s.
        assertEquals(midA, breaks.findAdBreakAt(s(345)))
        // The start is inside the break; the end at 360 s is not.
        assertTrue(s(330).isPositionInAdBreak(breaks))
        assertFalse(s(360).isPositionInAdBreak(breaks))
        assertNull(breaks.findAdBreakAt(s(500)))
        // An empty break covers no stream time.
        assertFalse(s(660).isPositionInAdBreak(breaks))
        // findAdBreakStartingAt matches a break by its exact start.
        assertEquals(midB, s(960).findAdBreakStartingAt(breaks))
    }

    @Test
    fun seekOverAWatchedBreakSkipsToTheChapterAfterIt() {
        val st = state(setOf("pre", "A"))
        // The chapter START entry at 360.4 s lies within a second of A's end at 360 s, so its
        // position is returned instead of 360 s.
        val chapterStart = midA.findChapterStartAfterAdBreak(st)
        assertEquals(MediaPosition(360_400L), chapterStart)

        // The skip action jumps to the chapter start found above.
        val skip = midA.createSkipAction(chapterStart, st)
        assertEquals(SeekReason.SKIP, skip.seekReason)
        assertEquals(MediaPosition(360_400L), skip.positionToSeekTo)
        // Triggers are capped at the end of the chapter before the break.
        assertEquals(MediaPosition(329_500L), skip.triggerTimeCap)
        // A skip sets no cap for after the seek.
        assertNull(skip.triggerTimeCapAfterSeeking)

        // No chapter boundary within a second of the break: its own edges are used.
        assertEquals(s(990), midB.findChapterStartAfterAdBreak(st))
        // The only chapter COMPLETE entry is at 329.5 s, far from B, so the cap falls back to B's
        // own start at 960 s.
        assertEquals(s(960), midB.createSkipAction(s(990), st).triggerTimeCap)
    }

    @Test
    fun seekIntoAWatchedBreakWatchesTheNextUnwatchedBreakFromItsStart() {
        val st = state(setOf("pre", "A"))
        // With pre and A watched, the next break is B: E is passed over for having no ads.
        val next = AdBreakCalculator.findNextAdBreak(st)!!
        // The requested 345 s lies inside watched A. Playback is sent to B's start at 960 s,
        // triggers after that seek are capped at B's end at 990 s, and the cap before the seek is
        // the requested position itself.
        val action = next.createWatchDifferentAction(s(345), st)
        assertEquals(SeekReason.WATCH_DIFFERENT, action.seekReason)
        assertEquals(s(960), action.positionToSeekTo)
        assertEquals(s(990), action.triggerTimeCapAfterSeeking)
        assertEquals(s(345), action.triggerTimeCap)

        // The empty break is reported by its index 2 in allAdBreaks.
        assertEquals(AdSkipAction.EmptyAdBreakCouldHavePlayed(2), empty.createEmptyAdBreakAction(st))
    }

    @Test
    fun onlyABreakEventWithAnAdOfSomeLengthHasAdWithDuration() {
        val coordinatorData = CoordinatorEventData(PlaybackStartType.AUTO, null, "p-1", StreamType.VOD, "v-1", null, null)
        // Builds a will-start event carrying the break's ad count, its index in breaks and its
        // duration, over a stream of 1200 s.
        fun willStart(b: AdBreak) = AdBreakEvent.AdBreakWillStart(
            AdBreakEventData(coordinatorData, b, b.ads.size, breaks.indexOf(b), b.duration),
            StreamEventData(b.startPosition, StreamInfo(PlaybackPosition.EMPTY, d(1200))),
        )
        // A holds one 30 s ad, so the check holds; E has no ads, so it does not.
        assertTrue(willStart(midA).hasAdWithDuration())
        assertFalse(willStart(empty).hasAdWithDuration())
        // With this coordinator data, the event's streamId reads as empty text.
        assertEquals("", willStart(midA).streamId)
    }
}
