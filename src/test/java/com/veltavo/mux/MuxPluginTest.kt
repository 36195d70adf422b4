/*
 * Builds the Mux plugin on a player-session PlaybackEventHub, publishes player events on the hub,
 * and reads the beacons the plugin posts to a local HTTPS MockWebServer. Two Koin containers are
 * set up. The player's is started through PlayerKoin with the session module, and the hub comes
 * from its playerSession scope. Mux's own container lives in KoinHolder, and its OkHttpClient
 * trusts the test certificate and resolves every host to loopback. setUp must start the collector,
 * then the player container and the hub, then Mux's container, and only then create the plugin.
 * tearDown stops both containers and the server.
 */
package com.veltavo.mux

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.veltavo.mux.config.MuxConfig
import com.veltavo.mux.di.DiModules
import com.veltavo.mux.di.KoinHolder
import com.veltavo.mux.di.OkHttpClientFactory
import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.di.playerScopeQualifier
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.di.FactorySessionManagerFactory
import com.veltavo.player.di.UtilsDefinition
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlaybackEventHub
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.timelinemanager.VodContentState
import com.veltavo.player.utils.SessionTimer
import com.veltavo.player.utils.session.SessionInfo
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.binds
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The Mux factory built as the app's plugin provider builds it, its plugin created through
 * [com.veltavo.player.common.plugin.PlayerPluginFactory.createPlugin] on the player session's event
 * hub; the beacons land at a local HTTPS collector standing for {envKey}{beaconDomain}.
 */
@RunWith(RobolectricTestRunner::class)
class MuxPluginTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The hub is registered under this qualifier and read back with get(bus) under the same one.
     */
    private val bus = TypeQualifier(EventBus::class)
    /**
     * The envKey abc123 joined with the beaconDomain .beacons.test gives exactly this host.
     */
    private val host = "abc123.beacons.test"
    /**
     * A certificate naming only the beacon host, which the collector serves and Mux's client
     * trusts.
     */
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName(host).build()
    private val collector = MockWebServer()
    /**
     * Set in setUp from the player session scope. Events are published on it, and the plugin is
     * created on it.
     */
    private lateinit var hub: PlaybackEventHub

    /** The session definitions that events and the tracker read, as the player session declares them. */
    private val session = module {
        scope(playerScopeQualifier) {
            // One hub instance is bound to all three interfaces, so events published through
            // EventBus reach whatever observes PlayerEventObservables.
            scoped(bus) { PlaybackEventHub(CastSenderControllerStub()) } binds
                arrayOf(EventBus::class, PlayerEventListener::class, PlayerEventObservables::class)
            scoped<SessionInfo>(definition = FactorySessionManagerFactory)
            scoped<SessionTimer>(definition = UtilsDefinition)
            // Fixed playhead data whose first value is 42_000, the same as the seek start event's.
            // The test expects 42_000 as playhead_ms on the seeking beacon.
            scoped<CommonScopeHelper> { object : CommonScopeHelper { override fun fetchPlayheadData() = PlayheadData(42_000, 40_000, 0) } }
            scoped { VodContentState() }
        }
    }

    @Before
    fun setUp() {
        // false means the server answers as the target host itself and not as a tunnelling proxy.
        collector.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        collector.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{}")
        }
        // Listens on loopback, where the client's Dns below sends every hostname.
        collector.start(InetAddress.getLoopbackAddress(), 443) // the beacon URL is https with no port
        // Stops any container a previous test left behind, so initKoin starts fresh with the
        // session module.
        PlayerKoin.stopKoin()
        hub = PlayerKoin.initKoin(context, session).getScope("playerSession").get(bus)
        // Mux's own container as KoinHolder builds it; its HTTP client only learns to trust the
        // local collector's certificate and to find every host on this machine.
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
        KoinHolder.koinInstance = koinApplication {
            androidContext(context)
            modules(DiModules.module, module {
                factory<OkHttpClient> {
                    // Builds the client the Mux factory would give for this scope and parameters,
                    // then replaces only its trust and its DNS.
                    OkHttpClientFactory(this, it).newBuilder()
                        .sslSocketFactory(trust.sslSocketFactory(), trust.trustManager)
                        .dns(object : Dns { override fun lookup(hostname: String) = listOf(InetAddress.getLoopbackAddress()) })
                        .build()
                }
            })
        }.koin
        val config = MuxConfig(
            MuxConfig.MuxSettings(envKey = "abc123", beaconDomain = ".beacons.test"),
            MuxConfig.PlayerInfo(playerName = "tve-player", playerVersion = "1.0", adStrategy = "ssai"),
        )
        // The hub is passed twice, once as the player events and once as the overlay events
        // provider.
        MuxPlugin(context, config).createPlugin(hub, hub)
    }

    @After
    fun tearDown() {
        // Mux's container is stopped first, then the player's, and the collector last.
        KoinHolder.stopKoin()
        PlayerKoin.stopKoin()
        collector.shutdown()
    }

    /**
     * The beacons received, in the order the monitor numbered them. The TLS handshake only passes
     * for the certificate's host, so each one was sent to {envKey}{beaconDomain}.
     */
    private fun beacons(count: Int): List<JSONObject> = (1..count).map {
        // Up to 100 tries, each idling the main looper before a 100 ms take, so each beacon has
        // roughly 10 s to arrive.
        val request = (1..100).firstNotNullOfOrNull {
            shadowOf(Looper.getMainLooper()).idle() // the sender's answers come back on the main thread
            collector.takeRequest(100, TimeUnit.MILLISECONDS)
        } ?: throw AssertionError("beacon $it of $count not received")
        assertEquals("POST", request.method)
        assertEquals("/android", request.requestUrl!!.encodedPath)
        // Each body is parsed as JSON, and the list is then sorted by its sequence field, since
        // arrival order need not match numbering.
        JSONObject(request.body.readUtf8())
    }.sortedBy { it.getInt("sequence") }

    @Test
    fun `a played item sends its view events with the video metadata to the collector`() {
        hub.publish(PlayerEvent.ContentMetadataEvent(ContentMetadata("v1", "Harbour Lights", "Coastal Kitchens", "c1")))
        hub.publish(PlayerEvent.PlayerStoppedEvent()) // playing
        hub.publish(PlayerEvent.PlayerBufferingEvent()) // paused
        hub.publish(PlayerEvent.SeekStartEvent(60_000, PlayheadData(42_000, 40_000, 0)))
        hub.publish(PlayerEvent.PlayheadUpdateEvent(PlayheadData(60_000, 58_000, 0)))
        hub.publish(PlayerEvent.ErrorEvent(10005, IOException("segment gone")))
        hub.publish(PlayerEvent.PlayerCompletedEvent())

        // Seven published events produce ten beacons, with playerready and viewinit coming before
        // the first play.
        val beacons = beacons(10)
        assertEquals(
            listOf("playerready", "viewinit", "play", "play", "playing", "pause", "seeking", "seeked", "error", "ended"),
            beacons.map { it.getString("event") },
        )
        beacons.forEach {
            assertEquals("abc123", it.getString("env_key"))
            assertEquals("v1", it.getString("video_id"))
            assertEquals("Harbour Lights", it.getString("video_title"))
            assertEquals("Coastal Kitchens", it.getString("video_series"))
            assertEquals("tve-player", it.getString("player_name"))
            assertEquals("ssai", it.getString("custom_4"))
        }
        // All ten beacons share one view_id, so the events count as a single view.
        assertEquals(1, beacons.map { it.getString("view_id") }.distinct().size)
        // After sorting by sequence, index 8 is the error beacon and index 6 is the seeking
        // beacon.
        val error = beacons[8]
        assertEquals(10005, error.getInt("error_code"))
        assertEquals("segment gone", error.getString("error_message"))
        assertEquals(42_000L, beacons[6].getLong("playhead_ms"))
    }
}
