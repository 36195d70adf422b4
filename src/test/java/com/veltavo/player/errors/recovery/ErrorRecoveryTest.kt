/*
 * Drives a built player against a local MockWebServer whose answers each test shapes through
 * shared fields. Each test then counts manifest requests and reads the ErrorEvents to see which
 * recovery took each failure. The dispatcher reads failedManifests, malformed and primaryPath on
 * every request, and the player's lambdas read primaryPath and fallback, so each test sets them
 * before build(). Some tests reach into the session's Koin scope to drive the event handler, the
 * event bus or the track controller directly, and the last test checks decoder ordering on its
 * own.
 */
package com.veltavo.player.errors.recovery

import androidx.media3.datasource.HttpDataSource
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer.DecoderInitializationException
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.veltavo.player.exoplayer.PreferredDecoderSelector
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.ContentDurationUpdatedEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.utils.ErrorType
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.featureconfig.FeatureConfigKeys
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.tracks.TrackSelectionController
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * Playback errors of the built player go to the matching recovery use case: an HTTP error to the
 * extended retry, an unparsable manifest to the delayed retry when the feature config allows it;
 * only when no use case takes the error, or its retries run out, is it unhandled.
 */
@RunWith(RobolectricTestRunner::class)
class ErrorRecoveryTest {

    /**
     * The DASH manifest served for a good request, read from the test resources once per test
     * instance.
     */
    private val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText()
    /**
     * Counts only requests for /vod/clear.mpd, because the dispatcher's first branch answers other
     * paths before the counter is touched. It is atomic because the server answers on its own
     * thread.
     */
    private val manifestRequests = AtomicInteger()
    /**
     * The first this many manifest requests get 503; for example, 4 makes requests 1 to 4 fail and
     * request 5 succeed.
     */
    private var failedManifests = 0
    /**
     * When set, manifest requests that pass the 503 check get a truncated document that cannot be
     * parsed.
     */
    private var malformed = false
    /**
     * Path of the primary stream; any path other than /vod/clear.mpd gets 404 from the dispatcher.
     */
    private var primaryPath = "/vod/clear.mpd"
    /**
     * Extra stream appended after the primary; null leaves the stream list unchanged, since
     * listOfNotNull drops it.
     */
    private var fallback: StreamInfo? = null
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                request.path != "/vod/clear.mpd" -> MockResponse().setResponseCode(404)
                manifestRequests.incrementAndGet() <= failedManifests -> MockResponse().setResponseCode(503)
                malformed -> MockResponse().setBody("<MPD")
                else -> MockResponse().setBody(manifest)
            }
        }
        // Port 0 takes any free port on loopback; server.url() later supplies the real one.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    /**
     * The first lambda appends the fallback to the playable's stream infos; the trailing one
     * builds the primary DASH VOD stream from the server's URL.
     */
    private val player = BuiltPlayer(playable = { it.copy(streamInfos = it.streamInfos + listOfNotNull(fallback)) }) {
        StreamInfo(server.url(primaryPath).toString(), StreamMode.Vod, MediaRepresentationType.DASH)
    }

    @After
    fun tearDown() {
        player.close()
        server.shutdown()
    }

    /**
     * Error code and handled flag of each ErrorEvent in publish order, so a test can compare the
     * whole sequence.
     */
    private fun errors() = player.eventsOf<PlayerEvent.ErrorEvent>().map { it.errorCode to it.isHandled }

    @Test
    fun `an HTTP error on the manifest is retried by the player until the stream loads`() {
        failedManifests = 4
        player.build()
        player.load()
        player.idleUntil { player.eventsOf<ContentDurationUpdatedEvent>().isNotEmpty() }

        // The loader's own four tries fail; the recovery prepares the player again and it loads.
        assertEquals(5, manifestRequests.get())
        // Only one ErrorEvent appears, marked handled, for the one recovery; the loader's own
        // failed tries publish none.
        assertEquals(listOf(HTTP_503 to true), errors())
        assertTrue(player.eventsOf<ContentDurationUpdatedEvent>().isNotEmpty())
    }

    @Test
    fun `a manifest that keeps failing reaches the plugins as an unhandled error after three recoveries`() {
        // Every manifest request fails, however many are made.
        failedManifests = Int.MAX_VALUE
        player.build()
        player.load()
        player.idleUntil { player.eventsOf<PlayerEvent.ErrorEvent>().any { !it.isHandled } }

        // 16 requests = 4 loader tries for the first attempt plus 4 for each of the 3 recoveries.
        assertEquals(16, manifestRequests.get())
        // Each recovery publishes a handled error; the attempt after the third is reported
        // unhandled.
        assertEquals(List(3) { HTTP_503 to true } + (HTTP_503 to false), errors())
    }

    @Test
    fun `a manifest that cannot be parsed is retried only when the feature config turns it on`() {
        malformed = true
        player.build()
        player.load()
        player.idleUntil { player.eventsOf<PlayerEvent.ErrorEvent>().any { !it.isHandled } }
        // Without the feature config, a parse failure is neither retried by the loader nor
        // recovered: one request and one unhandled error.
        assertEquals(1, manifestRequests.get())
        assertEquals(listOf(MALFORMED to false), errors())
        // Resets the player, the request count and the recorded events before the same player is
        // built again with the retry switched on.
        player.close()
        manifestRequests.set(0)
        player.events.clear()

        player.build(PlaybackConfig.Builder(featureConfigs = listOf(FeatureConfig(FeatureConfigKeys.MANIFEST_PARSING_RETRY, "true"))).build())
        player.load()
        player.idleUntil { player.eventsOf<PlayerEvent.ErrorEvent>().any { !it.isHandled } }
        // 4 requests = the first load plus 3 retries, each failing to parse; the loader adds no
        // tries of its own here.
        assertEquals(4, manifestRequests.get())
        assertEquals(List(3) { MALFORMED to true } + (MALFORMED to false), errors())
    }

    @Test
    fun `a primary stream that fails to start falls back, and the report carries the primary's error`() {
        // The primary now asks for a path the dispatcher answers with 404, while the fallback
        // below points at the working manifest.
        primaryPath = "/vod/missing.mpd"
        fallback = StreamInfo(server.url("/vod/clear.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH, type = StreamInfo.Type.FALLBACK)
        player.build()
        player.load()
        player.idleUntil { player.eventsOf<ContentDurationUpdatedEvent>().isNotEmpty() }
        // The fallback's first frame, which the player's event handler announces with its stream
        // info (no video decoder renders one here)
        PlayerKoin.koin!!.getScope("playerSession").get<PlayerEventListener>(TypeQualifier(EventBus::class)).onEvent(PlayerEvent.StreamInfoEvent(fallback!!))
        player.idleUntil { player.eventsOf<PlayerEvent.ErrorEvent>().any { it.retryInfo?.retryType == ErrorRetryType.FALLBACK } }

        // Exactly one ErrorEvent carries the FALLBACK retry type; single() throws if there is none
        // or more than one.
        val report = player.eventsOf<PlayerEvent.ErrorEvent>().single { it.retryInfo?.retryType == ErrorRetryType.FALLBACK }
        // The report keeps the primary's failure even though the fallback is what played: code
        // 31404, with an InvalidResponseCodeException cause whose status is 404.
        assertEquals(HTTP_404 to 404, report.errorCode to (report.exception.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode)
        assertTrue(report.isHandled)
    }

    @Test
    fun `an audio decoder that fails narrows the audio codecs step by step and stops once AAC fails too`() {
        // Switches on the audio track fallback for this player through its feature config.
        player.build(PlaybackConfig.Builder(featureConfigs = listOf(FeatureConfig(FeatureConfigKeys.AUDIO_TRACK_FALLBACK, "true"))).build())
        player.load()
        player.idleUntil { player.eventsOf<ContentDurationUpdatedEvent>().isNotEmpty() }
        // The handler and track controller are the instances the built session uses, fetched from
        // its Koin scope.
        val scope = PlayerKoin.koin!!.getScope("playerSession")
        val handler = scope.get<ExoPlayerEventHandler>(named<ExoPlayerEventHandler>())
        val tracks = scope.get<TrackSelectionController>()

        // Feeds one decoder-init failure per audio type, in the order E-AC-3 JOC, E-AC-3, AAC, and
        // takes a snapshot of the allowed types after each.
        val allowed = listOf(MimeTypes.AUDIO_E_AC3_JOC, MimeTypes.AUDIO_E_AC3, MimeTypes.AUDIO_AAC).map { mime ->
            val cause = DecoderInitializationException(Format.Builder().setSampleMimeType(mime).build(), null, false, 0)
            handler.onPlayerError(PlaybackException("decoder", cause, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED))
            tracks.getSupportedMimeTypes().toList()
        }

        val aac = listOf(MimeTypes.AUDIO_AAC)
        // E-AC-3 JOC failing leaves E-AC-3 and AAC, E-AC-3 failing leaves AAC, and AAC failing
        // leaves the list unchanged at AAC.
        assertEquals(listOf(listOf(MimeTypes.AUDIO_E_AC3) + aac, aac, aac), allowed)
        // The two failures that narrowed the list count as handled; the AAC failure, which
        // narrowed nothing, goes out unhandled.
        assertEquals(listOf(true, true, false), player.eventsOf<PlayerEvent.ErrorEvent>().map { it.isHandled })
    }

    companion object {
        /**
         * The codes are built through ErrorType, so the expectations match the player's own
         * mapping rather than copied literals.
         */
        private val HTTP_404 = ErrorType.NetworkError.HttpResponse(31404).errorCode
        private val HTTP_503 = ErrorType.NetworkError.HttpResponse(31503).errorCode
        private val MALFORMED = ErrorType.GeneralError.Error3002.errorCode
    }

    @Test
    fun `after the software decoder fallback, hardware video decoders stay usable behind the software ones`() {
        // hardwareAccelerated is !software and softwareOnly is software; the remaining vendor,
        // adaptive and secure flags are false.
        fun codec(name: String, software: Boolean) =
            MediaCodecInfo.newInstance(name, MimeTypes.VIDEO_H264, MimeTypes.VIDEO_H264, null, !software, software, false, false, false)
        val hardware = codec("c2.vendor.avc.decoder", software = false)
        val software = codec("c2.android.avc.decoder", software = true)
        // The wrapped selector returns the given decoders for any MIME type or flags, so only
        // PreferredDecoderSelector's ordering is under test.
        fun selector(vararg decoders: MediaCodecInfo) =
            PreferredDecoderSelector(MediaCodecSelector { _, _, _ -> decoders.toList() }).apply { preferSoftwareDecoders = true }

        // With only a hardware decoder, preferring software still returns that decoder rather than
        // an empty list.
        assertEquals(listOf(hardware), selector(hardware).getDecoderInfos(MimeTypes.VIDEO_H264, false, false))
        // Given hardware then software, the software decoder moves to the front and the hardware
        // one stays usable behind it.
        assertEquals(listOf(software, hardware), selector(hardware, software).getDecoderInfos(MimeTypes.VIDEO_H264, false, false))
    }
}
