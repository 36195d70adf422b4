/*
 * Checks the JSON ad parameters that BoltModule builds from a PirConfig, a stream of
 * SessionMetadata and a PalNonceProvider. params() wraps one session in Observable.just, blocks on
 * adParameters() and parses the resulting string. The test then reads the session's ids and
 * privacy string under "server" and "device", the nonce at the top level, and how limitAdTracking
 * removes the ids. It is plain JUnit without Robolectric.
 */
package com.veltavo.adtech.sdk.bolt

import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.PalNonceProvider
import com.veltavo.adtech.pir.bolt.PirConfig
import io.reactivex.Maybe
import io.reactivex.Observable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * The Bolt ad parameters (BoltModule, built as DefaultAdTechSdk builds it) carry the session's ids
 * and consent and the PAL nonce, and withhold the ad ids when tracking is limited.
 */
class BoltModuleTest {
    private val nonce = object : PalNonceProvider {
        // Every request gets the same nonce, "nonce-1".
        override fun observePalNonce() = Maybe.just(GooglePalNonce("nonce-1"))
    }

    private fun params(session: SessionMetadata) = Json.parseToJsonElement(
        BoltModule(PirConfig(Platform.FireTvPlatform, false, "dar-1", null, null), Observable.just(session), nonce)
            .adParameters().blockingGet()
    ).jsonObject

    @Test
    fun `ad parameters carry the session ids, consent and nonce, and none of the ids under limited tracking`() {
        // The last argument, "1YNN", is expected back as iabUSPrivacy.
        val consent = ConsentSettings(true, null, true, true, "tcf-1", "1YNN")
        val body = params(SessionMetadata(advertisingId = "ad-1", adJourneyId = "journey-1", consentSettings = consent, sessionId = "s"))
        val server = body["server"]!!.jsonObject
        // With the FireTvPlatform passed in params, deviceId is expected as the advertising id
        // behind a fixed prefix.
        assertEquals("amazon_advertising_id:ad-1", server["deviceId"]!!.jsonPrimitive.content)
        assertEquals("1YNN", server["iabUSPrivacy"]!!.jsonPrimitive.content)
        assertEquals("journey-1", server["adJourneyId"]!!.jsonPrimitive.content)
        assertEquals("nonce-1", body["googlePALNonce"]!!.jsonPrimitive.content)
        assertEquals("ad-1", body["device"]!!.jsonObject["adId"]!!.jsonPrimitive.content)

        // advertisingId is still set here, so its absence below comes from limitAdTracking alone;
        // the flag itself is sent as "1".
        val limited = params(SessionMetadata(advertisingId = "ad-1", limitAdTracking = true, sessionId = "s"))
        assertFalse("deviceId" in limited["server"]!!.jsonObject)
        assertFalse("adId" in limited["device"]!!.jsonObject)
        assertEquals("1", limited["server"]!!.jsonObject["isLimitedAdTracking"]!!.jsonPrimitive.content)
    }
}
