/*
 * Builds SonicModule with a fixed config, a one-item session Observable, a SessionStore on the
 * Robolectric application context and a given PAL nonce provider. It calls fetchStreamUrl and
 * parses the returned string as JSON. The at helper walks nested objects down to a primitive, so
 * each assertion names a path inside the request body. The store is a field, so both requests in
 * the first test share it, and the second request sees the user session stored by the first. The
 * newDarId assertions depend on that order.
 */
package com.veltavo.adtech.sdk.sonic

import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.core.models.FlaggedItem
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.services.SessionStore
import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.PalNonceProvider
import com.veltavo.adtech.pir.sonic.SonicPlaybackRequestConfig
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.player.common.models.StreamMode
import io.reactivex.Maybe
import io.reactivex.Observable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The SDK's playback source (SonicModule, built as DefaultAdTechSdk builds it) turns the session,
 * the app's config and the PAL nonce into the Sonic playback request body.
 */
@RunWith(RobolectricTestRunner::class)
class SonicModuleTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with its own store.
     */
    private val store = SessionStore(ApplicationProvider.getApplicationContext())

    /**
     * The values the assertions trace back to: AndroidTvPlatform gives device type "androidtv",
     * BRIGHTLINE gives "brightline", and vodEnabled true with liveEnabled false sets the two
     * beaconing flags per stream mode.
     */
    private fun config() = SonicPlaybackRequestConfig(
        platform = PlatformType.ANDROID,
        siteId = SiteId.SE,
        productCode = "app-1.2",
        appBundle = "com.example.app",
        device = SonicPlaybackRequestConfig.Device("sv", "Maker", "Phone", "Android", "14", Platform.AndroidTvPlatform),
        videoPlayer = SonicPlaybackRequestConfig.VideoPlayer(null, "player", "3.0"),
        adSparxSchemaVersion = "schema-2",
        freewheel = SonicPlaybackRequestConfig.FreewheelConfig(gdpr = false, nielsenDarId = "dar-1"),
        ssaiBeaconingConfig = SsaiBeaconingConfig(vodEnabled = true, liveEnabled = false),
        interactiveAdCapabilities = listOf(FlaggedItem.BRIGHTLINE),
    )

    /**
     * blockingGet waits for the body string on the test thread. The mode defaults to VOD, and the
     * last constructor argument is left null.
     */
    private fun request(session: SessionMetadata, nonce: PalNonceProvider?, mode: StreamMode = StreamMode.Vod): JsonObject =
        Json.parseToJsonElement(
            SonicModule(config(), Observable.just(session), store, nonce, null)
                .fetchStreamUrl("media-1", "playback-1", mode).blockingGet()
        ).jsonObject

    /**
     * For example, at("advertiser", "palNonce") folds over "advertiser" to reach that object, then
     * returns its palNonce value as a primitive. A missing key fails on !!, while a JSON null
     * comes back as JsonNull, so null-valued fields can still be asserted.
     */
    private fun JsonObject.at(vararg path: String) = path.dropLast(1).fold(this) { o, k -> o[k]!!.jsonObject }[path.last()]!!.jsonPrimitive

    @Test
    fun `the request carries the session, the ad ids and the PAL nonce and remembers the user session`() {
        // Always succeeds with the same nonce, so palNonce is expected to be "nonce-1".
        val nonce = object : PalNonceProvider {
            override fun observePalNonce() = Maybe.just(GooglePalNonce("nonce-1"))
        }
        val session = SessionMetadata(advertisingId = "ad-1", sessionId = "user-session-1", didChangeUserContext = true)
        // This is the first request against an empty store, so newDarId is expected to be 1.
        val first = request(session, nonce)
        assertEquals("playback-1", first.at("playbackId").content)
        assertEquals("user-session-1", first.at("sessionId").content)
        assertEquals("google_advertising_id:ad-1", first.at("advertiser", "freewheelId").content)
        assertEquals("nonce-1", first.at("advertiser", "palNonce").content)
        assertEquals("brightline", first.at("advertiser", "interactiveAdTypes").content)
        assertEquals("androidtv", first.at("device", "type").content)
        // no user session stored before: a new DAR id; the changed user context stores this one
        assertEquals(1, first.at("advertiser", "newDarId").int)
        assertEquals("user-session-1", store.getUserSessionId())
        // VOD beaconing taken over by the client: the VOD switch is on, the ping code beacon off
        assertEquals(1, first.at("streamProvider", "liveStream").int)
        assertEquals(0, first.at("streamProvider", "streamPingcodeBeaconEnabled").int)

        // Same session and store, now in Channel mode. The stored user session makes newDarId 0,
        // and liveEnabled false flips both beaconing flags.
        val second = request(session, nonce, StreamMode.Channel)
        assertEquals(0, second.at("advertiser", "newDarId").int)
        assertEquals(0, second.at("streamProvider", "liveStream").int)
        assertEquals(1, second.at("streamProvider", "streamPingcodeBeaconEnabled").int)
    }

    @Test
    fun `limited tracking withholds the FreeWheel id and a failing nonce only leaves it out`() {
        // Its Maybe fails, so the request is expected to carry a null palNonce rather than fail.
        val failing = object : PalNonceProvider {
            override fun observePalNonce() = Maybe.error<GooglePalNonce>(IllegalStateException("PAL down"))
        }
        // limitAdTracking set: the advertising id is expected to be withheld from freewheelId and
        // the flag sent as 1.
        val body = request(SessionMetadata(advertisingId = "ad-1", sessionId = "s", limitAdTracking = true), failing)
        // JsonNull prints as "null", so this checks that the key is present with a JSON null
        // value.
        assertEquals("null", body.at("advertiser", "freewheelId").toString())
        assertEquals(1, body.at("advertiser", "limitAdTracking").int)
        assertEquals("null", body.at("advertiser", "palNonce").toString())
        // With no nonce provider at all, palNonce is also expected to be null.
        assertNull(request(SessionMetadata(sessionId = "s"), null).at("advertiser", "palNonce").contentOrNullSafe())
    }

    /**
     * Mapped to Kotlin null because a JsonNull primitive's content is the text "null", which would
     * otherwise look like a value.
     */
    private fun kotlinx.serialization.json.JsonPrimitive.contentOrNullSafe(): String? =
        if (this is kotlinx.serialization.json.JsonNull) null else content
}
