/*
 * Checks, under Robolectric, the cast graph that PlayerKoin.initKoin installs when no Cast SDK
 * graph is present. CastInteractor and CastClientInteractor report not casting, and their streams
 * complete without values. CastAwarePositionConverter then hands positions to the local adsAware
 * converter, which adds 30 s. Each test clears Di's koinApp before it runs and stops PlayerKoin
 * after it, so every test starts without a cast graph.
 */
package com.veltavo.player.cast

import androidx.test.core.app.ApplicationProvider
import com.veltavo.player.cast.client.CastClientCaptionHandler
import com.veltavo.player.cast.client.CastClientInteractor
import com.veltavo.player.cast.di.Di
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.cast.utils.CastSdkAvailability
import com.veltavo.player.cast.utils.CastSdkAvailabilityStub
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.timeline.PlayerTimeConverter
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Without the Cast SDK the player's start installs the stub cast graph: the interactor never
 * casts, so positions go through the local player's time conversion.
 */
@RunWith(RobolectricTestRunner::class)
class CastStubPathTest {

    /** Local stream time = content time + 30 s of ads. */
    private val adsAware = object : PlayerTimeConverter {
        // The timeline argument is ignored. 40000 ms of stream time becomes 10000 ms of content,
        // and toStreamTime reverses that exactly.
        override fun toContentTime(positionInStreamTimeMs: Long, timeline: Timeline?) = positionInStreamTimeMs - 30_000
        override fun toStreamTime(positionInContentTimeMs: Long, timeline: Timeline?) = positionInContentTimeMs + 30_000
    }

    @After
    fun stop() = PlayerKoin.stopKoin()

    /** As in a fresh process: no earlier test in this JVM has installed the Cast SDK's graph. */
    @Before
    fun noCastGraphYet() {
        // The private koinApp field is found by name, so renaming it in Di makes every test fail
        // here with NoSuchFieldException.
        Di::class.java.getDeclaredField("koinApp").apply { isAccessible = true }.set(Di, null)
    }

    @Test
    fun `player start installs the stub cast graph and the interactor never casts`() {
        // Koin is stopped before it is started again, so the graph checked below comes only from
        // this initKoin call.
        PlayerKoin.stopKoin()
        PlayerKoin.initKoin(ApplicationProvider.getApplicationContext())

        val interactor = CastInteractor.instance
        assertFalse(interactor.isCasting())
        // assertComplete shows that the stub streams end at once instead of staying open.
        interactor.observeCastEvents().test().assertNoValues().assertComplete()
        interactor.observeAvailableAudioTracks.test().assertNoValues().assertComplete()
        // The !! fails the test if initKoin did not install any cast graph.
        val castKoin = Di.koin!!
        assertSame(CastSdkAvailabilityStub, castKoin.get<CastSdkAvailability>())
        castKoin.get<CastClientCaptionHandler>().observeSelectedCaptionTrack.test().assertComplete()
        // the app's cast API falls back to the stub interactor too
        val client = castKoin.get<CastClientInteractor>()
        assertFalse(client.isCasting())
        client.observeAvailableAudioTracks.test().assertNoValues().assertComplete()
    }

    @Test
    fun `positions are converted by the local player while not casting`() {
        PlayerKoin.initKoin(ApplicationProvider.getApplicationContext())
        val converter = CastAwarePositionConverter(CastInteractor.instance, adsAware)
        // The two promo periods sum to 25000 ms, and this sum is the promo offset used in the
        // 60000 ms case below.
        val periods = listOf(period("promo", 20_000), period("promo", 5_000), period("main", 600_000))
        val stream = StreamInfo("http://127.0.0.1/a.mpd", StreamMode.Vod, MediaRepresentationType.DASH, periods = periods)

        assertEquals(40_000L, converter.toStreamTime(10_000))
        assertEquals(10_000L, converter.toContentTime(40_000))
        // 25 s of promos before the main content, then the ads
        assertEquals(
            60_000L,
            converter.getPositionInStreamTime(PlaybackPosition.MainContentRelativePlaybackPosition(5_000), streamInfo = stream)
        )
        // A content position of zero is expected back as 1 ms, not as the 30000 ms the adsAware
        // converter would add.
        assertEquals(1L, converter.getPositionInStreamTime(PlaybackPosition.ContentPlaybackPosition(0)))
        // With no streamInfo no promo time is added, so 5000 + 30000 = 35000.
        assertEquals(
            35_000L,
            converter.getPositionInStreamTime(PlaybackPosition.MainContentRelativePlaybackPosition(5_000), streamInfo = null)
        )
    }

    /**
     * Every period starts at 0, so only the type and the duration affect the conversions checked
     * above.
     */
    private fun period(type: String, durationMs: Long) =
        StreamInfo.Period(type, null, null, start = 0, duration = durationMs)
}
