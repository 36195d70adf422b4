/*
 * Runs the event streams module, made by createModuleFactory, inside a CoordinatorFeed, and checks
 * what it reports through its EventVisitor callbacks. RecordingVisitor appends every callback's
 * data to one list in arrival order and turns each record into a short label. The tests compare
 * label sequences after waiting for the final playback STOP. The first two tests play the midroll
 * timeline, once straight through with a pause and once with a seek past the break. The third
 * feeds a TelemetryEventObserver directly and needs no playback.
 */
package com.veltavo.adtech.eventstreams

import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.coordinator.midrollTimeline
import com.veltavo.adtech.core.coordinator.sec
import com.veltavo.adtech.core.observability.events.ErrorEvent
import com.veltavo.adtech.core.observability.events.Event
import com.veltavo.adtech.core.observability.events.Severity
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.schema.AdBreakStartEvent
import com.veltavo.adtech.eventstreams.schema.AdClickEvent
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.eventstreams.schema.AdStartEvent
import com.veltavo.adtech.eventstreams.schema.BreakEndEvent
import com.veltavo.adtech.eventstreams.schema.PlayheadEvent
import com.veltavo.adtech.eventstreams.schema.SessionEvent
import com.veltavo.adtech.eventstreams.schema.StreamEndEvent
import com.veltavo.adtech.eventstreams.schema.StreamStartEvent
import com.veltavo.adtech.eventstreams.schema.TelemetryEvent
import com.veltavo.adtech.eventstreams.telemetry.TelemetryEventObserver
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.veltavo.adtech.eventstreams.schema.ErrorEvent as PlaybackEvent

/**
 * The event streams module, built by its entry point as the SDK builds it and fed by the session
 * coordinator, reports the stream's playback, chapters, breaks and ads with the session attributes.
 */
class EventStreamsModuleTest {

    /** Records what the module reports, as "slot:detail". */
    private class RecordingVisitor : EventVisitor {
        /**
         * Written on the coordinator's thread and read on the test thread, hence copy-on-write. It
         * holds the data objects of every callback.
         */
        val events = CopyOnWriteArrayList<Any>()
        override fun onStreamStart(data: StreamStartEvent) { events += data }
        override fun onPlayhead(data: PlayheadEvent) { events += data }
        override fun onAdStart(data: AdStartEvent) { events += data }
        override fun onAdBreakStart(data: AdBreakStartEvent) { events += data }
        override fun onStreamEnd(data: StreamEndEvent) { events += data }
        override fun onError(data: PlaybackEvent) { events += data }
        override fun onAdEnd(data: AdEndEvent) { events += data }
        override fun onSessionEvent(data: SessionEvent) { events += data }
        override fun onAdClick(data: AdClickEvent) { events += data }
        override fun onBreakEnd(data: BreakEndEvent) { events += data }

        /**
         * Labels follow the types as imported: the alias PlaybackEvent gives playback,
         * StreamEndEvent chapter, AdClickEvent break, SessionEvent ad and PlayheadEvent player.
         * Anything else falls back to toString.
         */
        fun names(): List<String> = events.map {
            when (it) {
                is PlaybackEvent -> "playback ${it.type}"
                is StreamEndEvent -> "chapter ${it.chapterIndex()} ${it.type}"
                is AdClickEvent -> "break ${it.breakIndex} ${it.type}"
                is SessionEvent -> "ad ${it.adSequence()} ${it.type}"
                is PlayheadEvent -> "player ${it.eventName}"
                else -> it.toString()
            }
        }

        /**
         * Polls for about ten seconds (1000 checks, 10 ms apart) for an exact label such as
         * playback STOP.
         */
        fun await(what: String) {
            repeat(1000) {
                if (what in names()) return
                Thread.sleep(10)
            }
            throw AssertionError("no $what in ${names()}")
        }
    }

    private val visitor = RecordingVisitor()
    /**
     * A new feed per test, since JUnit builds a new instance for every test method, so the visitor
     * always starts empty.
     */
    private val feed = CoordinatorFeed(listOf(createModuleFactory(Platform.AndroidPlatform(FormFactor.MOBILE_PHONE), visitor)))

    @Test
    fun `a played stream with a midroll reports playback, chapters, the break and its ads in order`() {
        feed.load(midrollTimeline())
        feed.play(0, 30)
        feed.pause(30)
        feed.play(30, 100)
        feed.exit(100)
        visitor.await("playback STOP")

        val expected = listOf(
            "player STREAM_INITIATE", "playback START", "chapter 0 START", "playback PROGRESS",
            "playback PAUSE_START", "playback PAUSE_STOP", "playback RESUME",
            "chapter 0 COMPLETE", "break 0 START", "ad 1 START", "ad 1 COMPLETE", "ad 2 START", "ad 2 COMPLETE",
            "break 0 COMPLETE", "chapter 1 START", "chapter 1 COMPLETE", "playback STOP"
        )
        val names = visitor.names()
        // Keeping only the expected labels and then their first occurrences means repeated
        // progress reports count once, at the place of the first one.
        assertEquals(expected, names.filter { it in expected }.distinct())
        // content heartbeat every 10 s, ad heartbeat every 3 s
        assertTrue(names.toString(), names.count { it == "playback PROGRESS" } >= 9 + 7)

        // every event carries the session of the stream and the playhead
        val start = visitor.events.filterIsInstance<PlaybackEvent>().first()
        assertEquals("video-1", start.videoId)
        assertEquals("playback-1", start.playbackId())
        assertEquals("ad-session-1", start.streamProviderSessionId)
        // Two planned ads, matching the midroll's two 15 s ads.
        assertEquals(2, start.plannedAds())
        val secondAd = visitor.events.filterIsInstance<SessionEvent>().first { it.adIndex == 1 }
        // adIndex 1 is the second ad, which starts at 75 s of the stream.
        assertEquals(sec(75), secondAd.streamPosition)
        assertEquals(1, secondAd.adFlags())
        assertEquals(2, secondAd.adPodCount())
        // The first progress report past 60 s falls inside the break at 60-90 s.
        val inAd = visitor.events.filterIsInstance<PlaybackEvent>().first { it.type == PlaybackEvent.PlaybackEventType.PROGRESS && it.streamPosition > sec(60) }
        assertEquals("ad", inAd.adType())
    }

    @Test
    fun `a seek out of a chapter reports it skipped and starts the chapter the seek lands in`() {
        feed.load(midrollTimeline())
        feed.play(0, 10)
        feed.seek(120)
        feed.play(120, 125)
        feed.exit(125)
        visitor.await("playback STOP")
        val names = visitor.names()
        // indexOf gives -1 when the label is missing, so > 0 checks that it is there and not
        // first.
        val seekStart = names.indexOf("playback SEEK_START")
        assertTrue(seekStart > 0)
        // The three labels right after the seek starts must be exactly these, in this order.
        assertEquals(listOf("chapter 0 SKIP", "playback SEEK_STOP", "chapter 1 START"), names.subList(seekStart + 1, seekStart + 4))
        // Second to last, because playback STOP is the last label.
        assertEquals("chapter 1 COMPLETE", names[names.size - 2])
        // The seek from 10 s to 120 s jumps over the whole break at 60-90 s.
        assertTrue(names.none { it.startsWith("break") })
    }

    @Test
    fun `telemetry errors reach the callbacks as error events, other events do not`() {
        // Used without a feed, so the visitor holds only what this observer passes on.
        val observer = TelemetryEventObserver(visitor)
        val error = object : ErrorEvent {
            override val name = "ping"
            override val message = "timeout"
            override fun errorCategory() = "network"
            override fun isFailure() = true
        }
        // An error-severity Event that is not an ErrorEvent; it must produce nothing.
        observer.log(object : Event {
            override val name = "ping"
            override fun category() = "network"
            override fun severity() = Severity.ERROR
        })
        observer.log(error)
        // single() also proves that the first logged event reported nothing.
        val reported = visitor.events.single() as TelemetryEvent
        // The reported name joins a prefix, the event's name and its errorCategory.
        assertEquals("adtech-ping:network", reported.name)
        assertEquals("timeout", reported.message)
        assertEquals(TelemetryEvent.Severity.USER_FACING, reported.severity)
        assertEquals(TelemetryEvent.Level.ERROR, reported.level)
    }
}
