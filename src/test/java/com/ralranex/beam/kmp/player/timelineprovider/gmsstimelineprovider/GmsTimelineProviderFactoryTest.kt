/*
 * Builds timelines through GmsTimelineProviderFactory from stream metadata and, optionally, a
 * stream manifest, and compares them with describe strings. The first test merges the fixture SSAI
 * info with video periods given in content time, then checks the tree and the ad data attached to
 * it. The second checks that three kinds of unusable metadata all fall back to a timeline built
 * from the manifest's periods.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider

import com.ralranex.beam.kmp.player.TimelineFixtures
import com.ralranex.beam.kmp.player.common.core.ContentTime
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.LinearAdRange
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.Ad
import com.ralranex.beam.kmp.player.timelinemanager.models.Period
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifestType
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamMetadata
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoAnnotation
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoPeriod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric, so the coroutine library meets the Android classes it probes for.
@RunWith(RobolectricTestRunner::class)
class GmsTimelineProviderFactoryTest {
    /**
     * Shared by every provider; nothing is ever emitted on it.
     */
    private val timedMetadataUpdates = MutableSharedFlow<List<Any>>()
    private val streamScope = CoroutineScope(Dispatchers.Default + Job())

    @After
    fun tearDown() = streamScope.cancel()

    /**
     * Each call makes a fresh provider and waits up to 5 s for its first non-null timeline.
     */
    private fun timelineOf(streamMetadata: StreamMetadata, manifest: StreamManifest? = null): ManifestPeriod = runBlocking {
        // Replay 1 keeps the manifest for the provider even if it subscribes after the emit.
        val manifestUpdates = MutableSharedFlow<StreamManifest>(replay = 1)
        val source = GmsTimelineProviderFactory()
            .createTimelineProvider(streamMetadata, manifestUpdates, timedMetadataUpdates, streamScope)
        // The manifest arrives once the provider is built, as the player reports it after loading.
        manifest?.let { manifestUpdates.emit(it) }
        withTimeout(5_000) { source.timelineState.filterNotNull().first() }
    }

    @Test
    fun `SSAI info gives ad breaks, linear ads, chapters, a promo and skip and up-next markers`() {
        // Content times leave out ads. The intro skip at content 5 000 becomes stream 25 000 after
        // the 20 s preroll, the promo at 50 000 becomes 70 000, and the up-next at 110 000 becomes
        // 160 000 after the preroll and the 30 s midroll.
        val videoPeriods = listOf(
            VideoPeriod(
                VideoPeriod.VideoPeriodType.MAIN, ContentTime(0), Duration(50_000),
                listOf(VideoAnnotation(VideoAnnotation.AnnotationType.SKIP, ContentTime(5_000), ContentTime(15_000), "intro", "")),
            ),
            VideoPeriod(VideoPeriod.VideoPeriodType.PROMO, ContentTime(50_000), Duration(10_000), emptyList()),
            VideoPeriod(
                VideoPeriod.VideoPeriodType.MAIN, ContentTime(60_000), Duration(60_000),
                listOf(VideoAnnotation(VideoAnnotation.AnnotationType.UP_NEXT, ContentTime(110_000), ContentTime(120_000), "credits", "")),
            ),
        )
        val timeline = timelineOf(
            StreamMetadata(
                "gmss", StreamManifestType.STATIC,
                mapOf("ssaiInfo" to TimelineFixtures.ssaiInfoJson(), "videoPeriods" to videoPeriods),
            ),
        )

        assertEquals(
            "Period 0+170000 [" +
                "AdBreak PREROLL #0 0+20000 [LinearAd #-1 0+5000, LinearAd #0 5000+15000], " +
                "Container 20000+60000 [Chapter 20000+50000 {Skip 25000+10000 intro}, Promo 70000+10000], " +
                "AdBreak MIDROLL #1 80000+30000 [LinearAd #0 80000+30000], " +
                "Container 110000+60000 [Chapter 110000+60000 {UpNext 160000+10000 credits}]]",
            TimelineFixtures.describe(timeline),
        )
        runBlocking {
            val vastData = timeline.getData()
            assertEquals("session-1", vastData.streamProviderSessionId)
            // The pause ad comes first, then the ticket stub; the zero-length break is reported apart.
            assertEquals(listOf("pause-1", "stub-1"), vastData.nonLinearAdData.map { it.creativeId })
            // The zero-length break at 140 000 is absent from the tree checked above and appears
            // only in emptyAdBreaks.
            assertEquals(listOf(StreamTime(140_000) to "mid[140.0]"), vastData.emptyAdBreaks.map { it.timeMs to it.adBreakData.id })

            val preroll = timeline.children[0] as AdBreak
            assertEquals("pre-1", preroll.getData().id)
            // Child 1 of the preroll is the ad and child 0 is the bumper.
            val ad = (preroll.children[1] as LinearAdRange).getData()
            assertEquals(Ad.AdType.AD, ad.adType)
            assertEquals("ad-2" to "adsparx", ad.adId to ad.adSourceMetadata?.adSystem)
            assertEquals("http://127.0.0.1/icon.png", ad.icon?.creativeUrl)
            assertEquals(listOf("http://127.0.0.1/omid.js"), ad.verifications?.map { it.resourceUrl })
            assertEquals(Ad.AdType.KIDS_BUMPER, (preroll.children[0] as LinearAdRange).getData().adType)
        }
    }

    @Test
    fun `the stream manifest makes the timeline when there is no usable SSAI info`() {
        // The periods 1 000+60 000 and 61 000+30 000 come out as one chapter starting at 1 000 and
        // lasting 90 000.
        val manifest = StreamManifest(
            StreamTime(0), Duration(90_000),
            listOf(Period(StreamTime(1_000), Duration(60_000)), Period(StreamTime(61_000), Duration(30_000))),
        )
        // Three fallback cases: a type other than gmss, no ssaiInfo, and ssaiInfo that is cut-off
        // JSON.
        val notGmss = StreamMetadata("ess", StreamManifestType.STATIC, mapOf("ssaiInfo" to TimelineFixtures.ssaiInfoJson()))
        val gmssWithoutSsaiInfo = StreamMetadata("GMSS", StreamManifestType.STATIC, emptyMap())
        val unreadableSsaiInfo = StreamMetadata("gmss", StreamManifestType.STATIC, mapOf("ssaiInfo" to "{\"forecastTimeline\": 3"))

        for (streamMetadata in listOf(notGmss, gmssWithoutSsaiInfo, unreadableSsaiInfo)) {
            // The metadata's toString is the assertion message, so a failure names the case that
            // failed.
            assertEquals(
                streamMetadata.toString(),
                "Period 1000+90000 [Container 1000+90000 [Chapter 1000+90000]]",
                TimelineFixtures.describe(timelineOf(streamMetadata, manifest)),
            )
        }
    }
}
