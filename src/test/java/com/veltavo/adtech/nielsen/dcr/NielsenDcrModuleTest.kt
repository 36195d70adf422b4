/*
 * Checks the DCR module built through toNielsenCompatConfig, createPlugin and
 * NielsenModuleFactory.createNielsenModule, using the network client and session from
 * createSdkServices, by recording the HTTP requests it sends to a MockWebServer. Each test builds
 * a feed with a region, a consent setting and an optional ChannelMap, plays the midroll timeline,
 * and then calls payloads() to pull requests off the server until a wanted payload arrives. Each
 * ping's JSON is URL-decoded from its "b" query parameter. Assertions compare the request paths
 * and the payloads' type, event, position and metadata.
 */
package com.veltavo.adtech.nielsen.dcr

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.coordinator.midrollTimeline
import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.services.SessionStore
import com.veltavo.adtech.nielsen.dcr.domain.ChannelMap
import com.veltavo.adtech.sdk.AdConfig
import com.veltavo.adtech.sdk.createSdkServices
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrPluginConfig
import com.veltavo.adtech.sdk.nielsen.dcr.toNielsenCompatConfig
import com.veltavo.adtech.sdk.nielsen.dcr.compat.createPlugin
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Nielsen DCR as the SDK builds it (compat config -> NielsenModuleFactory with the SDK's network
 * services and preferences), fed by the session coordinator: its pings go to a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class NielsenDcrModuleTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The dispatcher answers every request with a default MockResponse, so pings never wait on a
     * queued response. The server starts at construction because the endpoints built in feed()
     * need server.url.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse()
        }
        start()
    }

    /**
     * Every test instance has its own server, which is shut down after the test.
     */
    @After
    fun tearDown() = server.shutdown()

    private fun feed(performanceConsent: Boolean, region: String = "dk", channelMap: ChannelMap? = null): CoordinatorFeed {
        // "ua" is the ad unit id, which SdkServicesTest shows the HTTP client sends as its user
        // agent.
        val services = createSdkServices(object : AdConfig {
            override val adUnitId = "ua"
            override val adMetadata: Platform = Platform.AndroidPlatform(FormFactor.MOBILE_PHONE)
        }, context)
        // the app's Nielsen feature config, as the SDK config carries it
        val features = object : SdkConfig.SdkFeatures.NielsenConfig {
            override val region = region
            override val dcr = "APP-1"
            // The pings are expected at this path followed by "/APP-1/<session>/a".
            override val prodEndpoint = server.url("/dcr").toString()
            // The first test checks only the path "/emm", because payloads() drops the query
            // containing the session id.
            override val emmPingEndpoint = server.url("/emm").toString() + "?sid={sessionId}"
        }
        // The channel map replaces whatever the converted config had. The !! fails here if
        // createPlugin rejects the region or app id.
        val config = createPlugin(features.toNielsenCompatConfig("tve", "1.2.3").copy(channelMapping = channelMap))!!
        val module = NielsenModuleFactory.createNielsenModule(
            config, services.networkClient, services.networkSession, SessionStore(context), true
        )
        val consent = ConsentSettings(performanceConsent, null, true, true, null, null)
        return CoordinatorFeed(listOf(module)).apply {
            startSession(SessionMetadata(consentSettings = consent))
        }
    }

    /**
     * Collects requests in arrival order until a collected payload matches until. Each takeRequest
     * waits up to 5 s and returns null on timeout, which ends the loop with what arrived, so the
     * assertions fail instead of the test hanging.
     */
    private fun payloads(until: (JsonObject) -> Boolean): Pair<List<String>, List<JsonObject>> {
        val paths = mutableListOf<String>()
        val payloads = mutableListOf<JsonObject>()
        while (payloads.none(until)) {
            val request = server.takeRequest(5, TimeUnit.SECONDS) ?: break
            val path = request.path!!
            // For example, "/dcr/APP-1/s1/a?b=%7B...%7D" is recorded as "/dcr/APP-1/s1/a" and its
            // decoded JSON object.
            paths.add(path.substringBefore('?'))
            // Only pings carrying "?b=" have a payload, so the EMM ping adds a path but no
            // payload.
            if (path.contains("?b=")) {
                payloads.add(Json.parseToJsonElement(URLDecoder.decode(path.substringAfter("?b="), "UTF-8")).jsonObject)
            }
        }
        return paths to payloads
    }

    /**
     * Throws if the key is absent, and returns numbers as their text, so positions compare as
     * strings such as "10".
     */
    private fun JsonObject.text(key: String) = get(key)!!.jsonPrimitive.content

    @Test
    fun `a played VOD sends the EMM ping, playhead pings per section and interval, and complete at the end`() {
        val feed = feed(performanceConsent = true)
        feed.load(midrollTimeline())
        feed.play(0, 95)
        feed.exit(95)
        val (paths, payloads) = payloads { it.text("event") == "complete" && it.text("type") == "content" }

        // a new Nielsen session announces itself first, then the pings go to <endpoint>/<app id>/<session>/a
        assertTrue(paths.first(), paths.first() == "/emm")
        // For example, "/dcr/APP-1/abc/a" becomes "abc/a" after the prefix is removed and then
        // "abc".
        val sessionId = paths[1].removePrefix("/dcr/APP-1/").substringBefore("/a")
        assertTrue(paths.drop(1).all { it == "/dcr/APP-1/$sessionId/a" })

        val content = payloads.filter { it.text("type") == "content" }
        // Content playhead positions start 0, 10 … 50 because the break at 60 s interrupts the
        // chapter; take(6) leaves the pings after the break unchecked.
        val ads = payloads.filter { it.text("type") == "ad" }
        // content every 10 s of content position from the chapter start; the stream's own exit completes it
        assertEquals(payloads.map { it.text("type") + ":" + it.text("event") + "@" + it.text("position") }.toString(), listOf("0", "10", "20", "30", "40", "50"), content.filter { it.text("event") == "playhead" }.map { it.text("position") }.take(6))
        // 65 is the content position at the exit: 95 s of stream minus the 30 s break of two 15 s
        // ads.
        assertEquals("65", content.last().text("position"))
        // each of the two ads: a ping at its start, complete at its length, with its break type
        val adPings = listOf("playhead@0", "playhead@10", "complete@15")
        assertEquals(adPings + adPings, ads.map { it.text("event") + "@" + it.text("position") })
        assertTrue(ads.all { it["metadata"]!!.jsonObject["ad"]!!.jsonObject.text("type") == "midroll" })
        // "tve" and, further down, "1.2.3" are the two arguments given to toNielsenCompatConfig.
        assertEquals("tve", payloads.first()["devInfo"]!!.jsonObject.text("apn"))

        // the next stream within the session timeout stays in the same Nielsen session: no new EMM ping
        feed.load(midrollTimeline())
        feed.play(0, 5)
        // Collects only up to the first playhead of the new stream.
        val (nextPaths, nextPayloads) = payloads { it.text("event") == "playhead" }
        assertEquals(listOf("/dcr/APP-1/$sessionId/a"), nextPaths.distinct())
        // The payload's sessid changes with the stream even though the path keeps the same
        // session.
        assertTrue(nextPayloads.first().text("sessid") != payloads.first().text("sessid"))
        assertEquals("1.2.3", payloads.first()["devInfo"]!!.jsonObject.text("apv"))
    }

    @Test
    fun `without performance consent nothing is sent, and the config is checked before the module is built`() {
        val feed = feed(performanceConsent = false)
        feed.load(midrollTimeline())
        feed.play(0, 30)
        feed.exit(30)
        feed.await(feed.events, "stop on exit") { it.name == "playback-stopped" }
        // Not even the EMM ping goes out without consent.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))

        // Region "xx" is rejected, and so is "se" with a blank app id, so both fields are checked.
        val config = NielsenDcrPluginConfig("APP-1", "xx", NielsenDcrPluginConfig.NielsenDcrEndpointType.Default, "http://127.0.0.1/", "tve", null, "")
        assertNull(createPlugin(config))
        assertNull(createPlugin(config.copy(region = "se", appId = " ")))
        // a custom endpoint replaces the default one; a missing app version reads "0.0.1"
        val custom = createPlugin(config.copy(region = "se", endpointType = NielsenDcrPluginConfig.NielsenDcrEndpointType.CustomEndpoint("http://127.0.0.1/custom")))!!
        assertEquals("http://127.0.0.1/custom" to "0.0.1", custom.apiEndpoint to custom.appVersion)
    }

    @Test
    fun `a configured channel map reaches the Swedish, Danish and Polish payloads`() {
        // Swedish payloads look the video up by its id; the feed's video names no channel, so a
        // Danish VOD takes the map's VOD default and a Polish one its plain default
        val map = ChannelMap(listOf(ChannelMap.ChannelMapping("video-1", "sub-se", null, "pass-se")), "sub", "station", defaultSubbrandForVod = "sub-vod")
        // Each region gets a fresh feed against the same server, and only the first content
        // payload of each is read.
        val seen = listOf("se", "dk", "pl").map { region ->
            val feed = feed(performanceConsent = true, region = region, channelMap = map)
            feed.load(midrollTimeline())
            feed.play(0, 5)
            val content = payloads { it.text("type") == "content" }.second.first { it.text("type") == "content" }
            val metadata = content["metadata"]!!.jsonObject["content"]!!.jsonObject
            // mapNotNull drops keys that the payload leaves out, which is why the Swedish entry
            // has no stationId.
            region to listOf("subbrand", "stationId", "clientpassparam").mapNotNull { metadata[it]?.jsonPrimitive?.content }
        }
        assertEquals(listOf("se" to listOf("sub-se", "pass-se"), "dk" to listOf("sub-vod", "station"), "pl" to listOf("sub", "station")), seen)
    }
}
