/*
 * Checks the calls the comScore module makes on StreamingAnalytics when the CoordinatorFeed plays
 * the shared midroll timeline, with the module built by bootstrapComscoreModule and the compat
 * player size provider. StreamingAnalytics.calls is a shared list cleared before each test. Calls
 * may arrive after the feed's methods return, so callsUntil polls the list until a condition
 * holds. Performance consent in the session metadata decides whether any call is made at all.
 */
package com.veltavo.adtech.comscore

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.comscore.Analytics
import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics
import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.comscore.bootstrap.bootstrapComscoreModule
import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.coordinator.midrollTimeline
import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.sdk.compat.CompatPlayerViewSizeProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * comScore as the SDK builds it (bootstrapComscoreModule with the compat player size provider),
 * fed by the session coordinator: the calls comScore's streaming analytics (stand-in) receives.
 */
@RunWith(RobolectricTestRunner::class)
class ComscoreModuleTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The call list is shared across tests, so it is cleared to keep one test's calls out of the
     * next.
     */
    @Before
    fun clearCalls() = StreamingAnalytics.calls.clear()

    private fun feed(performanceConsent: Boolean): CoordinatorFeed {
        // The publisher id pub-1 is checked against the analytics configuration, and "site" comes
        // back as dictionaryClassificationC3 in the content metadata.
        val metadata = ComscoreMetadata(
            "1.0", 1, false, PlatformType.ANDROID, "player", null, "pub-1", "Publisher",
            "site", "sub", null, null, SiteId.SE
        )
        val module = bootstrapComscoreModule(metadata, context, CompatPlayerViewSizeProvider())
        return CoordinatorFeed(listOf(module)).apply {
            // The session starts before any load, with the first ConsentSettings value as the
            // performance consent under test.
            startSession(SessionMetadata(consentSettings = ConsentSettings(performanceConsent, null, true, true, null, null)))
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, and returns a copy either way, so a timeout shows
     * as a failed list comparison.
     */
    private fun callsUntil(done: (List<StreamingAnalytics.Call>) -> Boolean): List<StreamingAnalytics.Call> {
        repeat(500) {
            if (done(StreamingAnalytics.calls)) return StreamingAnalytics.calls.toList()
            Thread.sleep(10)
        }
        return StreamingAnalytics.calls.toList()
    }

    /**
     * Metadata arguments become short labels and other calls keep their name, so the whole
     * sequence compares as one list.
     */
    private fun StreamingAnalytics.Call.label(): String = when (val metadata = argument) {
        is ContentMetadata -> "content:" + metadata.values["programTitle"]
        is AdvertisementMetadata -> "ad:" + metadata.values["uniqueId"] + ":" + metadata.values["mediaType"]
        else -> name
    }

    @Test
    fun `a played VOD reports content and each ad with its metadata, play and end`() {
        val feed = feed(performanceConsent = true)
        feed.load(midrollTimeline())
        // Playing to 95 s runs content, the break from 60 to 90 s with its two ads, then content
        // again.
        feed.play(0, 95)
        feed.exit(95)
        // Four ends are expected: the content before the break, the two ads and the content after
        // it.
        val calls = callsUntil { calls -> calls.count { it.name == "notifyEnd" } >= 4 }

        assertTrue(Analytics.started && Analytics.getConfiguration().clients.any { it.publisherId == "pub-1" })
        // the first content also hears playback start after loading (buffer stop)
        val content = listOf("content:Show", "notifyPlay", "notifyEnd")
        assertEquals(
            listOf("createPlaybackSession", "content:Show", "notifyBufferStop", "notifyPlay", "notifyEnd") +
                listOf("ad:midroll-60000:212", "notifyPlay", "notifyEnd", "ad:midroll-75000:212", "notifyPlay", "notifyEnd") + content,
            calls.map { it.label() }
        )
        // Index 1 is the first content's metadata and index 5 is the first ad's, as the expected
        // sequence lays out.
        val contentMetadata = calls[1].argument as ContentMetadata
        assertEquals("site", contentMetadata.values["dictionaryClassificationC3"])
        assertEquals(mapOf("cs_ucfr" to "1"), contentMetadata.values["customLabels"])
        // The ad metadata points back to the same content metadata object's values.
        assertEquals(contentMetadata, (calls[5].argument as AdvertisementMetadata).values["relatedContentMetadata"])
    }

    @Test
    fun `without performance consent comScore gets no call`() {
        val feed = feed(performanceConsent = false)
        feed.load(midrollTimeline())
        feed.play(0, 30)
        feed.exit(30)
        // Waiting for the release ensures the session has ended, so an empty list means no call
        // was made, not that none had arrived yet.
        feed.await(feed.outputs, "the release") { it.toString() == "Release Analytics" }
        assertTrue(StreamingAnalytics.calls.isEmpty())
    }
}
