package com.veltavo.player.drm

import android.media.MediaDrm
import android.util.Base64
import androidx.media3.common.C
import androidx.media3.extractor.mp4.PsshAtomUtil
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.DashTestMedia
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.DrmSchema
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import drmlicense.LicenseServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/**
 * A Widevine-protected DASH stream makes the built player post its licence challenge, with the
 * stream's pre-authorisation token, to the licence URL the playback info gives.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LicenseRequestTest.TestCdm::class])
class LicenseRequestTest {

    /** The device's Widevine CDM: opens sessions and makes a challenge out of the stream's PSSH. */
    @Implements(MediaDrm::class)
    class TestCdm {
        /**
         * Returns the same session id for every security level.
         */
        @Implementation
        protected fun openSessionNative(securityLevel: Int): ByteArray = byteArrayOf(1, 2, 3, 4)

        /**
         * Only "securityLevel" is answered specially; every other property name returns the same
         * string.
         */
        @Implementation
        fun getPropertyString(name: String): String = if (name == "securityLevel") "L1" else "16.1.0"

        /**
         * `MediaDrm.KeyRequest` has no public constructor, so one is made and filled by
         * reflection. Its data is `CHALLENGE` followed by the init data, and a null init adds
         * nothing.
         */
        @Implementation
        protected fun getKeyRequestNative(
            scope: ByteArray, init: ByteArray?, mimeType: String?, keyType: Int, parameters: HashMap<String, String>?
        ): MediaDrm.KeyRequest = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest::class.java).apply {
            ReflectionHelpers.setField(this, "mData", CHALLENGE + (init ?: ByteArray(0)))
            ReflectionHelpers.setField(this, "mDefaultUrl", "")
            ReflectionHelpers.setField(this, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL)
        }
    }

    /**
     * Started at field initialisation and closed in `tearDown` after the player.
     */
    private val licenceServer = LicenseServerStandIn().start()
    /**
     * Wraps the text init data in a PSSH atom for the Widevine UUID. It is put into the manifest
     * below as Base64 without line breaks.
     */
    private val pssh = PsshAtomUtil.buildPsshAtom(C.WIDEVINE_UUID, "widevine-init-data".toByteArray())
    /**
     * The names "a_init.mp4" and "a_N.m4s" end in the suffixes the dispatcher matches, so the
     * shared fragmented AAC bytes are served.
     */
    private val media = DashTestMedia.serve(
        """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" xmlns:cenc="urn:mpeg:cenc:2013" type="static" mediaPresentationDuration="PT4S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
          <Period id="0" start="PT0S">
            <AdaptationSet mimeType="audio/mp4" lang="en" segmentAlignment="true">
              <ContentProtection schemeIdUri="urn:mpeg:dash:mp4protection:2011" value="cenc"/>
              <ContentProtection schemeIdUri="urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"><cenc:pssh>${Base64.encodeToString(pssh, Base64.NO_WRAP)}</cenc:pssh></ContentProtection>
              <SegmentTemplate timescale="44100" duration="88200" initialization="a_init.mp4" media="a_${'$'}Number${'$'}.m4s" startNumber="1"/>
              <Representation id="a1" codecs="mp4a.40.2" bandwidth="64000" audioSamplingRate="44100"/>
            </AdaptationSet>
          </Period>
        </MPD>
        """.trimIndent()
    )
    /**
     * The licence URL is built from the content id, so loading "content-7" posts to
     * "/license/content-7". The token is sent as given.
     */
    private val player = BuiltPlayer { content ->
        StreamInfo(
            media.url("/drm/stream.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH,
            drm = StreamInfo.DrmInfo(
                token = "token-expired", licenseServerUrl = licenceServer.url(content.id),
                isMultiSession = false, schema = DrmSchema.WIDEVINE
            )
        )
    }

    @After
    fun tearDown() {
        player.close()
        media.shutdown()
        licenceServer.close()
    }

    @Test
    fun `a protected stream posts one licence challenge with its token to the licence URL of its playback info`() {
        // Added before the player is built, so an AAC decoder is in the codec list when the stream
        // loads.
        DashTestMedia.addAacDecoder()
        player.build()
        player.load("content-7")
        // Waits until at least one licence request has been recorded.
        player.idleUntil { licenceServer.requests.isNotEmpty() }

        // One challenge for the one key system, made by the CDM from the manifest's PSSH.
        assertEquals(
            listOf(LicenseServerStandIn.LicenseRequest("POST", "/license/content-7", "token-expired", CHALLENGE.size + pssh.size)),
            licenceServer.requests.toList()
        )
        // The playback info resolution must have ended for the licence URL and token to be known.
        assertTrue(player.eventsOf<PlayerEvent.PlaybackInfoResolutionEndEvent>().isNotEmpty())
    }

    companion object {
        /**
         * The fixed prefix makes the expected body size exact: 10 bytes plus the PSSH atom's size.
         */
        private val CHALLENGE = "challenge:".toByteArray()
    }
}
