/*
 * Drives the playback-info resolver end to end against a local MockWebServer. The backend object
 * posts each request as JSON over OkHttp and reads the queued reply back with Jackson, so each
 * test can inspect both what was sent and what the resolver made of the answer. The resolver is
 * built from that backend, an extra-param provider and the real mappers. Each test enqueues one
 * response, blocks on resolve, then takes the single recorded request. The shared capability
 * fixtures feed the device info and media capability mappers, whose output is checked inside the
 * posted body.
 */
package com.ralranex.player.sonic.pir.core

import android.media.MediaCodecInfo
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.ralranex.player.sonic.pir.mapper.DeviceInfoMapper
import com.ralranex.player.sonic.pir.mapper.DeviceMediaCapabilitiesMapper
import com.ralranex.player.sonic.pir.mapper.ErrorMapper
import com.ralranex.player.sonic.pir.mapper.PlaybackMapper
import com.ralranex.player.sonic.pir.mapper.RequestMapper
import com.ralranex.player.sonic.pir.model.request.ChannelPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.request.VideoPlaybackInfoRequest
import com.ralranex.player.sonic.pir.model.response.ChannelPlaybackInfoResponse
import com.ralranex.player.sonic.pir.model.response.VideoPlaybackInfoResponse
import com.ralranex.player.sonic.pir.model.response.PlaybackErrorCode
import com.ralranex.player.sonic.pir.model.response.ResponseError
import com.veltavo.player.common.errors.PlayerError
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.DrmProvider
import com.veltavo.player.common.models.DrmSchema
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.ResolverResult
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.TimedVideoMarker
import com.veltavo.player.common.playbackinfo.capabilities.*
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SonicPlaybackInfoResolverTest {
    /**
     * Port 0 lets the system pick a free port. The second test builds its expected URL from
     * server.url, so it follows whatever port is chosen.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }
    /**
     * Unknown properties are ignored, so the fixture JSON may carry fields that the response
     * models lack.
     */
    private val json = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    /** The backend call: the request posted as JSON, the playback body read back. */
    private val backend = object : PlaybackInfoProvider {
        // Maybe.fromCallable runs the whole call synchronously on subscription. Any non-2xx status
        // is thrown as a ResponseError tagged NotFound and HTTP whatever the real status was, and
        // it becomes the Maybe's error. The status and URL travel with it, as the second test
        // checks in httpErrorContext.
        private fun <T : Any> post(path: String, body: Any, type: Class<T>): Maybe<T> = Maybe.fromCallable {
            val request = Request.Builder().url(server.url(path))
                .post(json.writeValueAsString(body).toRequestBody("application/json".toMediaType())).build()
            // use closes the response once the body has been read or the error thrown.
            OkHttpClient().newCall(request).execute().use {
                if (!it.isSuccessful) throw ResponseError(it.message, it.code, PlaybackErrorCode.NotFound, request.url.toString(), ResponseError.ErrorSource.HTTP)
                json.readValue(it.body!!.string(), type)
            }
        }
        // Videos and channels post to separate paths. The second test asserts the channel path to
        // show which endpoint the resolver picked.
        override fun fetchVideoPlaybackInfo(videoPlaybackInfoRequestPayload: VideoPlaybackInfoRequest) =
            post("/playback/v3/videoPlaybackInfo", videoPlaybackInfoRequestPayload, VideoPlaybackInfoResponse::class.java)
        override fun fetchChannelPlaybackInfo(channelPlaybackInfo: ChannelPlaybackInfoRequest) =
            post("/playback/v3/channelPlaybackInfo", channelPlaybackInfo, ChannelPlaybackInfoResponse::class.java)
    }

    private val resolver = SonicPlaybackInfoResolver(
        backend,
        object : ExtraParamProvider {
            // The session id and stream mode are echoed into a JSON string, so the first test can
            // see both arguments arrive and the string placed verbatim in the request.
            override fun fetchWisteriaParams(streamMode: StreamMode, contentId: String, playbackSessionId: String) =
                Single.just("""{"session":"$playbackSessionId","mode":"$streamMode"}""")
        },
        DeviceInfoMapper(), DeviceMediaCapabilitiesMapper(), RequestMapper(), PlaybackMapper(ErrorMapper()),
    )

    /**
     * The same decoder info fills every non-empty codec list. With h265 empty the first test
     * expects only H264 as hardware decoding, and with ac3 empty it expects STEREO and
     * DOLBY_DIGITAL_PLUS as sound capabilities.
     */
    private val avc: MediaCodecInfo = MediaCodecInfoBuilder.newBuilder().setName("c2.test.avc.decoder").build()
    private val capabilities = Capabilities(
        drmInfo = null,
        displayProperties = DisplayProperties(2400, 1080, 1080, 2400, listOf(2)),
        videoDecodingCapabilities = VideoDecodingCapabilities(h264 = listOf(avc), h265 = emptyList()),
        audioDecodingCapabilities = AudioDecodingCapabilities(aac = listOf(avc), ac3 = emptyList(), eac3 = listOf(avc)),
    )
    /**
     * Three of these values are read back out of the posted deviceMediaCapabilities: the wifi
     * status, the 1920 maximum width and the L1 security level.
     */
    private val mediaCapabilities = DeviceMediaCapabilities(
        Manifests(ManifestsFormats(dash = emptyMap<String, Any>())),
        Codecs(
            Video(listOf(VideoDecoder("h264", listOf("high"), "5.1", LeveLConstraints(
                LeveLConstraintsInfo(0, 1920), LeveLConstraintsInfo(0, 1080), LeveLConstraintsInfo(0, 60)))), listOf("hdr10")),
            Audio(listOf(AudioDecoder("aac", listOf("lc")))),
        ),
        ContentProtection(listOf(ContentDecryptionModule("com.widevine.alpha", "L1"))),
        DevicePlatform(
            Network(Capability(Protocols(HTTP(true))), LastKnownStatus(NetworkTransportType.WIFI.value)),
            VideoSink(VideoSinkCapabilities(listOf(ColorGamuts.STANDARD.value), listOf("hdr10")), VideoSinkLastKnownStatus(2400, 1080)),
        ),
    )

    /**
     * The server is shut down after each test; JUnit builds a fresh instance, and so a fresh
     * server, for every test.
     */
    @After
    fun tearDown() = server.shutdown()

    @Test
    fun `a video request carries the device capabilities and the response becomes the protected DASH stream`() {
        // The body is a classpath resource beside this class. If it is missing, !! fails the test
        // with a null pointer before any request is made.
        server.enqueue(MockResponse().setBody(javaClass.getResource("video-playback-info.json")!!.readText()))

        // No initial stream mode is given, and the request's mode reads Vod, so Vod is what the
        // resolver sends for this metadata.
        val result = resolver.resolve(ContentMetadata("video-42", "Title", "Sub", "col-1"), capabilities,
            mediaCapabilities, "session-7", isOfflinePlayback = false).blockingGet()

        // The body is parsed as a tree so single fields can be checked without the request model.
        val sent = json.readTree(server.takeRequest().body.readUtf8())
        assertEquals("video-42", sent["videoId"].asText())
        assertEquals("""{"session":"session-7","mode":"Vod"}""", sent["wisteriaProperties"].asText())
        // The three device-info arrays are compared as their JSON text joined by spaces, so the
        // order inside each array matters.
        assertEquals("[\"SDR\",\"HDR10\"] [\"H264\"] [\"STEREO\",\"DOLBY_DIGITAL_PLUS\"]",
            listOf("hdrCapabilities", "hwDecodingCapabilities", "soundCapabilities").joinToString(" ") { sent["deviceInfo"][it].toString() })
        val caps = sent["deviceMediaCapabilities"]
        assertEquals("wifi 1920 L1", listOf(caps["devicePlatform"]["network"]["lastKnownStatus"].asText(),
            caps["codecs"]["video"]["decoders"][0]["levelConstraints"]["width"]["max"].asText(),
            caps["contentProtection"]["contentDecryptionModules"][0]["securityLevel"].asText()).joinToString(" "))

        // The cast fails the test if resolve returned an Error instead of a Success.
        val playable = (result as ResolverResult.Success).playable
        assertEquals("video-42", playable.contentId)
        // The fixture yields three stream infos; only the first is checked in detail.
        assertEquals(3, playable.streamInfos.size)
        val stream = playable.streamInfos.first()
        // The URL and representation type are compared as one pair.
        assertEquals("http://127.0.0.1/protected.mpd" to MediaRepresentationType.DASH, stream.url to stream.mediaRepresentationType)
        assertEquals(StreamMode.Vod, stream.streamMode)
        assertEquals("cdn-dash", stream.cdn)
        // ClearKey has a certificate URL and Widevine has none, so ClearKey is chosen.
        val drm = stream.drm!!
        assertEquals(listOf(DrmSchema.CLEAR_KEY, "http://127.0.0.1/ck", DrmProvider.CONAX),
            listOf(drm.schema, drm.licenseServerUrl, drm.provider))
        // The timeline payload stays raw JSON text rather than a parsed object.
        assertEquals("""{"forecastTimeline":[]}""", playable.timelinePayload)
        // The intro marker equals the first of the stream's two video markers.
        assertEquals(TimedVideoMarker(10000, 40000), playable.introMarkers)
        assertEquals(listOf(TimedVideoMarker(10000, 40000), TimedVideoMarker(50000, 70000)), stream.videoMarkers)
    }

    @Test
    fun `without an extra param provider a channel goes to the channel endpoint and a backend error becomes an Error result`() {
        // A 404 makes the backend throw its ResponseError, so resolve should yield an Error
        // result, not a failed stream.
        server.enqueue(MockResponse().setResponseCode(404))
        // Passing null as the extra-param provider is allowed; its field is then sent empty.
        val channelResolver = SonicPlaybackInfoResolver(backend, null, DeviceInfoMapper(), DeviceMediaCapabilitiesMapper(),
            RequestMapper(), PlaybackMapper(ErrorMapper()))

        // The Channel initial stream mode is what routes this request to the channel endpoint with
        // a channelId field.
        val result = channelResolver.resolve(ContentMetadata("channel-3", "Live", "", "", initialStreamMode = StreamMode.Channel),
            capabilities, mediaCapabilities, "session-8", isOfflinePlayback = false).blockingGet() as ResolverResult.Error

        val sent = server.takeRequest()
        assertEquals("/playback/v3/channelPlaybackInfo", sent.path)
        val body = json.readTree(sent.body.readUtf8())
        assertEquals("channel-3", body["channelId"].asText())
        // isNull is true only for a JSON null node: the field is sent as null rather than left
        // out, which would make the lookup return null.
        assertEquals(true, body["wisteriaProperties"].isNull)
        // The backend tags the error NotFound, yet the resolver reports AuthError. Only the class
        // is compared.
        assertEquals(PlayerError.AuthError::class, result.apiErrorCode::class)
        // The status code and URL are carried from the ResponseError into the result's
        // httpErrorContext.
        assertEquals(404 to server.url("/playback/v3/channelPlaybackInfo").toString(),
            result.httpErrorContext!!.statusCode to result.httpErrorContext!!.url)
    }
}
