/*
 * Calls a `TicketStubBeaconSender` assembled from three parts. An emitter sends the beacon through
 * a `NetworkClient`, a reporter forwards beacon reports to an event visitor, and a log observer
 * collects messages. The sender is invoked directly inside `runBlocking` with a beacon, an index,
 * the ad, the stream and the player state at showing. The assertions run right after `runBlocking`
 * returns, with no polling, so the request and its reports are complete by then. The visitor keeps
 * only `AdEndEvent`s, which is where these beacon reports arrive.
 */
package com.veltavo.adtech.ticketstub

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.schema.AdBreakStartEvent
import com.veltavo.adtech.eventstreams.schema.AdClickEvent
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.eventstreams.schema.AdStartEvent
import com.veltavo.adtech.eventstreams.schema.BeaconSchema
import com.veltavo.adtech.eventstreams.schema.BreakEndEvent
import com.veltavo.adtech.eventstreams.schema.ErrorEvent
import com.veltavo.adtech.eventstreams.schema.PlayheadEvent
import com.veltavo.adtech.eventstreams.schema.SessionEvent
import com.veltavo.adtech.eventstreams.schema.StreamEndEvent
import com.veltavo.adtech.eventstreams.schema.StreamStartEvent
import com.veltavo.adtech.ticketstub.beacons.TicketStubBeaconEmitterImpl
import com.veltavo.adtech.ticketstub.domain.TicketStubBeacon
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubBeaconSender
import com.veltavo.adtech.ticketstub.domain.interactor.PlayerState
import com.veltavo.adtech.ticketstub.domain.interactor.Stream
import com.veltavo.adtech.ticketstub.eventstreams.TicketStubEventStreamsReporter
import com.veltavo.adtech.ticketstub.observability.TicketStubLogObserver
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The ticket stub's beacons: a beacon fired when the stub shows is called on the local server and
 * reported to the event streams as sent, then, once the server answers, as acknowledged. (Under
 * Robolectric: run outside it, the failed calls load android.os.Build outside the sandbox, which
 * breaks the Robolectric tests run after it in the same JVM.)
 */
@RunWith(RobolectricTestRunner::class)
class TicketStubBeaconsTest {
    /**
     * Paths the server received; answered 500 for any path containing "broken", 204 otherwise.
     */
    private val received = CopyOnWriteArrayList<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                received += request.path!!
                return MockResponse().setResponseCode(if (request.path!!.contains("broken")) 500 else 204)
            }
        }
        start()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Each report, in order: one per delivery status reached.
     */
    private val reported = CopyOnWriteArrayList<AdEndEvent>()
    /**
     * Every callback other than `onAdEnd` ignores its event, so `reported` holds beacon reports
     * only.
     */
    private val visitor = object : EventVisitor {
        override fun onAdEnd(data: AdEndEvent) { reported += data }
        override fun onStreamStart(data: StreamStartEvent) = Unit
        override fun onPlayhead(data: PlayheadEvent) = Unit
        override fun onAdStart(data: AdStartEvent) = Unit
        override fun onAdBreakStart(data: AdBreakStartEvent) = Unit
        override fun onStreamEnd(data: StreamEndEvent) = Unit
        override fun onError(data: ErrorEvent) = Unit
        override fun onSessionEvent(data: SessionEvent) = Unit
        override fun onAdClick(data: AdClickEvent) = Unit
        override fun onBreakEnd(data: BreakEndEvent) = Unit
    }
    /**
     * The observer's messages in order: a "Sent" line, then, on a failure, the failure.
     */
    private val logs = CopyOnWriteArrayList<String>()
    private val fire = TicketStubBeaconSender(
        TicketStubBeaconEmitterImpl(NetworkClient(server.url("/").toString(), null)),
        TicketStubEventStreamsReporter(visitor),
        TicketStubLogObserver { logs += it }
    )

    /**
     * "creative-7" is the id the report carries as `thirdPartyCreativeId`. The empty targeting
     * lists mean no beacons come from the ad itself; the tests pass each beacon explicitly.
     */
    private val ad = TicketStubAd(
        null, "ticket-stub", null, null, null, null, null, "creative-7", emptyList(), server.url("/stub.png").toString(),
        "image/png", TicketStubAd.TicketStubTargeting(emptyList(), emptyList()), "ad-3", "Tonight"
    )
    /**
     * The video id and session id reappear in the report as `videoId` and
     * `streamProviderSessionId`.
     */
    private val stream = Stream(ad, "playback-1", PlaybackStartType.USER_INITIATED, "video-1", StreamType.VOD, "session-1", null)
    /**
     * Both positions are 42_000 ms. The report's `streamPosition` is 42_000, and the last value
     * becomes its `timestamp()`.
     */
    private val shownAt = PlayerState.PlayingState(MediaPosition(42_000L), MediaPosition(42_000L), 1_700_000_042_000L)

    @Test
    fun `a shown ticket stub calls its impression beacon and reports it sent, then acknowledged`() {
        // The index given here is 0.
        runBlocking { fire(TicketStubBeacon.Impression(server.url("/ts/imp").toString()), 0, ad, stream, shownAt) }

        assertEquals(listOf("/ts/imp"), received)
        // The 204 answer turns the single call into two reports: SENT before the request,
        // ACKNOWLEDGED after it.
        assertEquals(listOf(BeaconSchema.DeliveryStatus.SENT, BeaconSchema.DeliveryStatus.ACKNOWLEDGED), reported.map { it.deliveryStatus })
        val sent = reported.first()
        assertEquals(BeaconSchema.BeaconType.IMPRESSION, sent.beaconType)
        assertEquals(server.url("/ts/imp").toString(), sent.beaconUrl)
        // The break type is "ticket_stub", a fixed value that differs from the ad's "ticket-stub"
        // id.
        assertEquals("ticket_stub", sent.breakType)
        assertEquals("video-1", sent.videoId)
        assertEquals("session-1", sent.streamProviderSessionId)
        assertEquals(MediaPosition(42_000L), sent.streamPosition)
        assertEquals(1_700_000_042_000L, sent.timestamp())
        assertEquals("creative-7", sent.thirdPartyCreativeId)
        // The first log line embeds the beacon's string form.
        assertEquals(listOf("Sent TicketStubAd beacon ${TicketStubBeacon.Impression(server.url("/ts/imp").toString())}"), logs.take(1))
    }

    @Test
    fun `a refused or unreachable beacon is reported sent only, and logged`() {
        // The 500 answer stops the reports at SENT, and the log ends with a line starting
        // "Received 500".
        runBlocking { fire(TicketStubBeacon.Complete(server.url("/broken").toString()), 1, ad, stream, shownAt) }
        assertEquals(listOf(BeaconSchema.DeliveryStatus.SENT), reported.map { it.deliveryStatus })
        assertEquals(BeaconSchema.BeaconType.COMPLETE, reported.single().beaconType)
        assertTrue(logs.last(), logs.last().startsWith("Received 500"))

        // The port is kept while the server is shut down, so the connection itself fails rather
        // than getting an HTTP answer.
        val unreachable = "http://127.0.0.1:${server.port}/gone"
        server.shutdown()
        runBlocking { fire(TicketStubBeacon.Impression(unreachable), 0, ad, stream, shownAt) }
        // Only one more report is added, with no acknowledgement, and an error line is logged.
        assertEquals(2, reported.size)
        assertTrue(logs.last(), logs.last().startsWith("Error sending TicketStubAd beacon"))
    }
}
