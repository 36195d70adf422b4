/*
 * Drives the coordinator through CoordinatorFeed over a whole playback and checks the module
 * events it records. The first test plays through the midroll and exits, then checks several
 * things: event order, the lookahead announcement, ad and chapter indices, how stream time maps to
 * content time, and the published timeline. The second test seeks across the break, then loads
 * again on the same feed, so one coordinator has to serve a second stream.
 */
package com.veltavo.adtech.core.coordinator

import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.ChapterEvents
import com.veltavo.adtech.core.modules.events.LifecycleEvents
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.core.modules.events.StreamEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The session coordinator turns the player's events and the loaded timeline into the events its
 * modules get: stream start, metadata, lifecycle, playhead, ad break will-start, pods, ads and
 * chapters, in stream order, each ad and pod once.
 */
class SessionCoordinatorTest {

    @Test
    fun `player events through a midroll give the module events in order`() {
        val feed = CoordinatorFeed()
        // Subscribed before load, so its first value is the timeline the coordinator holds before
        // any metadata arrives.
        val timelines = CoordinatorFeed.Recorder(feed.coordinator.timeline)
        feed.load(midrollTimeline())
        feed.play(0, 95)
        feed.exit(95)
        // Events arrive from the coordinator's thread, so this waits for the stop before reading
        // them.
        feed.await(feed.events, "stop on exit") { it is LifecycleEvents.Stopped }

        val events = feed.events.values()
        val names = events.map { it.name }
        val expected = listOf(
            "stream-start", "loadedmetadata", "playback-loading", "playback-started", "chapter-started",
            "ad-break-will-start", "ads-pod-started", "ads-ad-started", "ads-ad-started", "ads-pod-ended",
            "chapter-started", "playback-stopped"
        )
        // Only the listed names are kept. Ticks and other events are ignored, but the order and
        // count of the listed ones must match exactly, e.g. two ads-ad-started.
        assertEquals(expected, names.filter { it in expected.toSet() })
        assertTrue(events.first() is StreamEvent.Start)

        val willStart = events.filterIsInstance<AdBreakEvent.AdBreakWillStart>().single()
        // announced within the 4 s lookahead, before the pod starts at 60 s
        assertTrue(willStart.timestamp >= sec(56) && willStart.timestamp < sec(60))
        assertEquals(listOf(sec(60), sec(75)), events.filterIsInstance<AdEvent.AdStarted>().map { it.ad.startPosition })
        assertEquals(listOf(0, 1), events.filterIsInstance<ChapterEvents.ChapterStarted>().map { it.chapterIndex })
        assertEquals("ad-session-1", events.filterIsInstance<LoadedMetadata>().single().streamProviderSessionId)

        // the playhead inside the second ad: 80 s of stream is 60 s of content
        val tick = events.filterIsInstance<PlayheadEvents.PlayheadTick>().first { it.playhead.streamPosition == sec(80) }
        // At 80 s the first 60 s were content and the remaining 20 s were ads, so the content
        // position stays at 60 s. adIndexInBreak is 1 because the second ad started at 75 s.
        assertEquals(sec(60), tick.playhead.contentPosition)
        assertTrue(tick.adPosition is AdPlaybackPosition.InAd && (tick.adPosition as AdPlaybackPosition.InAd).adIndexInBreak == 1)
        // after the break, the content position is 30 s of ads behind the stream's
        val after = events.filterIsInstance<PlayheadEvents.PlayheadTick>().first { it.playhead.streamPosition == sec(95) }
        assertEquals(sec(65), after.playhead.contentPosition)

        // the timeline: empty until the metadata brings the stream's
        assertEquals(Timeline2.empty(), timelines.values().first())
        assertEquals(midrollTimeline(), timelines.values().last())
    }

    @Test
    fun `a seek over entries triggers none of them and a new request starts a new stream`() {
        val feed = CoordinatorFeed()
        feed.load(midrollTimeline())
        feed.play(0, 10)
        // Jumps from 10 s to 120 s, past chapter 0's end at 60 s, the pod at 60-90 s and chapter
        // 1's start at 90 s.
        feed.seek(120)
        feed.play(120, 125)
        feed.exit(125)
        // The position check picks the stop of this exit at 125 s.
        feed.await(feed.events, "stop on exit") { it is LifecycleEvents.Stopped && it.progress.streamPosition == sec(125) }
        val names = feed.events.values().map { it.name }
        assertTrue(names.none { it.startsWith("ads-") })
        // Only chapter 0's start at 0 s fires; chapter 1's start at 90 s is seeked over.
        assertEquals(1, names.count { it == "chapter-started" })
        assertTrue("playhead-reset" in names && "playhead-seeked" in names)

        // Same feed and same coordinator: a second load must bring a second StreamEvent.Start.
        feed.load(midrollTimeline())
        // The event tested only needs to be a Start; the count over all recorded values decides
        // when the wait ends.
        feed.await(feed.events, "second stream start") { it is StreamEvent.Start && feed.events.values().count { e -> e is StreamEvent.Start } == 2 }
    }
}
