/*
 * Builds one fixed player timeline with RangeBuilder and checks findRange for ad and chapter
 * signals at offsets on both sides of range boundaries. Ad signals match a linear ad inside a
 * break; chapter signals match a top-level range.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.sdk.compat.rangesignaling.RangeSignal
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.RangeBuilder
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Range signals from the coordinator are matched to the player's timeline ranges: an ad signal to
 * the linear ad of the break at its offset, a chapter signal to the chapter at its offset.
 */
class TimelineRangeFinderTest {

    // Chapter 0-60 s, break 60-90 s with two 15 s ads, chapter 90-600 s.
    private val timeline = RangeBuilder().timeline("m", 0, 600_000, { TimelineData.empty }) {
        chapter("m", 0, 60_000)
        // The break runs from 60000 to 60000 + 30000 = 90000. Its two ads fill it as 60000–75000
        // and 75000–90000, which leaves no gap for an ad signal to miss.
        adBreak("m", 60_000, 30_000, { null }) {
            linearAd("m", 60_000, 15_000, 0, { null })
            linearAd("m", 75_000, 15_000, 1, { null })
        }
        chapter("m", 90_000, 510_000)
    }

    /**
     * The indexes are fixed at 0 and the flag at true, so every lookup below depends only on the
     * offset.
     */
    private fun ad(offsetMs: Long) = RangeSignal.Ad(0, 0, MediaPosition(offsetMs), true)
    private fun chapter(offsetMs: Long) = RangeSignal.Chapter(0, MediaPosition(offsetMs), true)

    @Test
    fun adSignalFindsTheLinearAdAtItsOffset() {
        val second = findRange(timeline, ad(80_000))
        assertTrue(second is LinearAd)
        assertEquals(75_000L, second!!.startTime)
        // A range's end is exclusive: 75 s starts the second ad, not the first.
        assertEquals(75_000L, findRange(timeline, ad(75_000))!!.startTime)
        // 74999 is the last millisecond of the first ad.
        assertEquals(60_000L, findRange(timeline, ad(74_999))!!.startTime)
        // An ad signal outside every break matches nothing.
        assertNull(findRange(timeline, ad(30_000)))
    }

    @Test
    fun chapterSignalFindsTheTopLevelRangeAtItsOffset() {
        assertEquals(90_000L, findRange(timeline, chapter(90_000))!!.startTime)
        // 59999 is the last millisecond of the first chapter, before the break starts at 60000.
        assertEquals(0L, findRange(timeline, chapter(59_999))!!.startTime)
        // The last chapter ends at 90000 + 510000 = 600000, and that end is exclusive, so no range
        // matches.
        assertNull(findRange(timeline, chapter(600_000)))
    }
}
