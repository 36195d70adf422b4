/*
 * Checks what the module built from KantarCompat.createKantarClientConfig and createKantarModule
 * asks its sensor to count when the session coordinator plays the midroll timeline to it. Each
 * test builds a fresh CoordinatorFeed with a performance-consent setting and a market, loads the
 * timeline, plays it, and then inspects c.streams, where the opened streams collect with their
 * attributes, start position, adapter duration and stopped flag. The module drives the sensor on
 * the main thread after the coordinator's events, so every check comes after playTo or settle,
 * which drain the Robolectric main looper first.
 */
package com.veltavo.adtech.kantar

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.coordinator.midrollTimeline
import com.veltavo.adtech.core.coordinator.sec
import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.sdk.compat.CompatPlayerViewSizeProvider
import com.veltavo.adtech.sdk.kantar.KantarConfig
import com.veltavo.adtech.sdk.kantar.compat.KantarCompat
import de.spring.mobile.c
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Kantar as the SDK builds it (KantarCompat config -> createKantarModule with the compat player
 * size provider), fed by the session coordinator: what the Kantar sensor (stand-in) is asked to count.
 */
@RunWith(RobolectricTestRunner::class)
class KantarModuleTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * All tests use this phone platform, and with it the first test expects the attribute "ct" to
     * read "phone".
     */
    private val phone = Platform.AndroidPlatform(FormFactor.MOBILE_PHONE)

    /**
     * c.streams keeps what earlier tests recorded, so it is emptied before each test; otherwise
     * single() in the first tests would fail on leftover streams.
     */
    @Before
    fun clearSensor() = c.streams.clear()

    private fun feed(performanceConsent: Boolean, market: String = "dk"): CoordinatorFeed {
        // The !! makes a rejected config fail here; the last test shows that an unknown market
        // such as "se" gives null. The two stream names are what the tests find under "stream":
        // "vod/stream" for a VOD, "live/stream" for a simulcast.
        val config = KantarCompat.createKantarClientConfig(
            KantarConfig("site-1", "vod/stream", "live/stream", market, "tve", "player", null), phone, "1.8.0"
        )!!
        val module = createKantarModule(CompatPlayerViewSizeProvider(), context, config, true)
        // The session starts before any timeline is loaded, so the module has the session's
        // consent before the first playback event; with performanceConsent false the last test
        // finds no streams at all.
        return CoordinatorFeed(listOf(module)).apply {
            startSession(SessionMetadata(consentSettings = ConsentSettings(performanceConsent, null, true, true, null, null)))
        }
    }

    /**
     * Runs what the module posts to the main thread, where the sensor is driven, until nothing more
     * has come for 100 ms: the module hops there from the coordinator's thread after the awaited event.
     */
    private fun settle() {
        // Each time work is pending, idle() runs it and resets the quiet timer, and the loop ends
        // once 100 ms pass with nothing new. For example, with work posted at 0 ms and at 40 ms,
        // it returns at about 140 ms.
        val looper = shadowOf(Looper.getMainLooper())
        // A hard 5 s cap, so a module that keeps posting cannot hang the test.
        val giveUp = System.currentTimeMillis() + 5_000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 100 && System.currentTimeMillis() < giveUp) {
            if (!looper.isIdle) {
                looper.idle()
                quietSince = System.currentTimeMillis()
            }
            // The short sleep gives the coordinator's thread time to post more work before the
            // looper is checked again.
            Thread.sleep(5)
        }
    }

    /** Plays to [to] and lets the main thread, where the sensor is driven, catch up. */
    private fun CoordinatorFeed.playTo(from: Int, to: Int) {
        play(from, to)
        // Waiting for the tick at the target position means that the last position's work has been
        // handed on before settle drains the main thread.
        await(events, "tick at $to") { it is PlayheadEvents.PlayheadTick && it.playhead.streamPosition == sec(to) }
        settle()
    }

    @Test
    fun `a played VOD is counted chapter by chapter and ad by ad with the stream's position`() {
        val feed = feed(performanceConsent = true)
        feed.load(midrollTimeline())
        feed.playTo(0, 10)
        // single() checks that exactly one stream opened over the first 10 s of content.
        val chapter = c.streams.single()
        assertEquals("site-1", chapter.sensor.site)
        assertEquals("dk", chapter.sensor.market)
        // "pl" reads "Show" for the chapter, and the ad streams later read "NULL"; "stream" is the
        // VOD name from the config.
        assertEquals(mapOf("ct" to "phone", "stream" to "vod/stream", "cq" to "NULL", "pl" to "Show"), chapter.attributes)
        assertEquals(0, chapter.startPosition)

        // the ad at 60 s stops the chapter and is counted from its own start
        feed.playTo(10, 65)
        assertTrue(chapter.stopped)
        val ad = c.streams[1]
        assertEquals("NULL", ad.attributes["pl"])
        assertEquals(0, ad.startPosition)
        // 15 is the length of each ad in the break, while a live stream reports 0 here.
        assertEquals(15, ad.adapter!!.getDuration())

        // playing on is a resume, which stops the ad's stream: the second ad opens a new one, and
        // after the break the chapter is counted again at its content position (90 s of stream = 60 s)
        feed.playTo(65, 95)
        // Four streams in order: the chapter, the two ads and then the chapter again.
        assertEquals(listOf("Show", "NULL", "NULL", "Show"), c.streams.map { it.attributes["pl"] })
        assertTrue(ad.stopped && c.streams[2].stopped)
        val next = c.streams[3]
        assertEquals(60, next.startPosition)

        feed.exit(95)
        // Exit produces a "playback-stopped" event; the stop is posted to the main thread, so
        // settle runs before the check.
        feed.await(feed.events, "stop on exit") { it.name == "playback-stopped" }
        settle()
        assertTrue(next.stopped)
    }

    @Test
    fun `a live stream in the UK market is counted once at its wall-clock time, through its ads, until paused`() {
        val feed = feed(performanceConsent = true, market = "uk")
        feed.load(midrollTimeline(), StreamType.SIMULCAST)
        // Playing to 70 s crosses the break at 60 s, yet single() below shows that the live stream
        // opened no ad streams.
        feed.playTo(0, 70)
        val live = c.streams.single()
        assertEquals("uk", live.sensor.market)
        assertEquals("live/stream", live.attributes["stream"])
        assertEquals(0, live.adapter!!.getDuration())
        // the wall-clock second of the first playhead report (the feed's clock starts at 1 700 000 000 s)
        assertTrue(live.startPosition!! in 1_700_000_000..1_700_000_001)

        feed.pause(70)
        feed.await(feed.events, "pause") { it.name == "playback-stopped" }
        settle()
        assertTrue(live.stopped)
        // The pause stopped the one live stream and opened no other.
        assertEquals(1, c.streams.size)
    }

    @Test
    fun `the stream type picks the rules in any market - a UK VOD counts its ads, a Danish live stream only its chapter`() {
        val vod = feed(performanceConsent = true, market = "uk")
        vod.load(midrollTimeline())
        vod.playTo(0, 65)
        // The UK market is the one the live test uses, but with a VOD the ad at 60 s still opens
        // its own stream.
        assertEquals(listOf("Show", "NULL"), c.streams.map { it.attributes["pl"] })
        assertEquals(15, c.streams[1].adapter!!.getDuration())

        // Both feeds record into the same c.streams, so it is cleared between them.
        c.streams.clear()
        val live = feed(performanceConsent = true, market = "dk")
        live.load(midrollTimeline(), StreamType.SIMULCAST)
        live.playTo(0, 70)
        assertEquals(listOf("live/stream"), c.streams.map { it.attributes["stream"] })
        assertEquals(0, c.streams.single().adapter!!.getDuration())
    }

    @Test
    fun `without performance consent nothing is counted, and an unknown market builds no module`() {
        val feed = feed(performanceConsent = false)
        feed.load(midrollTimeline())
        feed.playTo(0, 30)
        assertTrue(c.streams.isEmpty())

        // An unknown market makes the config builder return null, so no module can be built.
        assertNull(KantarCompat.createKantarClientConfig(KantarConfig("site-1", "v", "l", "se", "tve", "player", null), phone, "1.8.0"))
    }
}
