/*
 * Builds the SDK the way the app does. A JSON features block is saved into GetConfigUseCase,
 * AdTechConfigMapper turns it into the SDK config, and createAdSdk receives that config with a
 * session state and a visitor that records playhead events. The first test runs the SDK's plugins
 * and overlays in a player against a locally served audio-only DASH stream that carries a GPS
 * payload. The second test checks which plugins and overlays each features block yields.
 */
package com.veltavo.adtech.sdk.defaultsdk

import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.schema.AdBreakStartEvent
import com.veltavo.adtech.eventstreams.schema.AdClickEvent
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.eventstreams.schema.AdStartEvent
import com.veltavo.adtech.eventstreams.schema.BreakEndEvent
import com.veltavo.adtech.eventstreams.schema.ErrorEvent
import com.veltavo.adtech.eventstreams.schema.PlayheadEvent
import com.veltavo.adtech.eventstreams.schema.SessionEvent
import com.veltavo.adtech.eventstreams.schema.StreamEndEvent
import com.veltavo.adtech.eventstreams.schema.StreamStartEvent
import com.veltavo.adtech.sdk.PlayerSdkComponents
import com.veltavo.adtech.sdk.brightline.BrightLineOverlayFactory
import com.veltavo.adtech.sdk.googlepal.GooglePalPluginFactory
import com.veltavo.adtech.sdk.openmeasurement.OpenMeasurementPluginFactory
import com.veltavo.adtech.sdk.pauseads.PauseAdsOverlayProvider
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.DashTestMedia
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.StreamProvider
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.tve.adtech.mapper.AdTechConfigMapper
import com.veltavo.tve.adtech.mapper.BeaconingConfigMapper
import com.veltavo.tve.adtech.mapper.ComScoreMapper
import com.veltavo.tve.adtech.mapper.DeviceMapper
import com.veltavo.tve.adtech.mapper.FreewheelMapper
import com.veltavo.tve.adtech.mapper.KantarMapper
import com.veltavo.tve.adtech.mapper.NielsenConfigMapper
import com.veltavo.tve.adtech.mapper.OpenMeasurementMapper
import com.veltavo.tve.adtech.mapper.SdkParamsMapper
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

/**
 * The ad-tech SDK as the app creates it: the app's config mapped to the SDK config, then
 * createAdSdk with the ad state; its plugins go to a player built by ui.core.PlayerBuilder.
 */
@RunWith(RobolectricTestRunner::class)
class AdSdkTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * This fixed build information is shared by several mappers, so their output does not depend
     * on the machine running the test.
     */
    private val build = BuildInformation(manufacturer = "Acme", model = "Phone", versionSDKInt = 35)
    private val mapper = AdTechConfigMapper(
        context, build, DeviceMapper(), FreewheelMapper(), BeaconingConfigMapper(),
        ComScoreMapper(context, build), KantarMapper(context, build), NielsenConfigMapper("US"),
        OpenMeasurementMapper(build), SdkParamsMapper(), "SE"
    )
    /**
     * The list is synchronized because the visitor is called outside the test's own polling, and
     * idleUntil reads it. Each playhead adds the marker "player".
     */
    private val streamEvents = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Only playhead events are recorded; every other callback is ignored.
     */
    private val visitor = object : EventVisitor {
        override fun onStreamStart(data: StreamStartEvent) {}
        override fun onPlayhead(data: PlayheadEvent) { streamEvents += "player" }
        override fun onAdStart(data: AdStartEvent) {}
        override fun onAdBreakStart(data: AdBreakStartEvent) {}
        override fun onStreamEnd(data: StreamEndEvent) {}
        override fun onError(data: ErrorEvent) {}
        override fun onAdEnd(data: AdEndEvent) {}
        override fun onSessionEvent(data: SessionEvent) {}
        override fun onAdClick(data: AdClickEvent) {}
        override fun onBreakEnd(data: BreakEndEvent) {}
    }
    private val media = DashTestMedia.serve(
        """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT4S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
          <Period id="0" start="PT0S">
            <AdaptationSet mimeType="audio/mp4" lang="en" segmentAlignment="true">
              <SegmentTemplate timescale="44100" duration="88200" initialization="en_init.mp4" media="en_${'$'}Number${'$'}.m4s" startNumber="1"/>
              <Representation id="audio-en" codecs="mp4a.40.2" bandwidth="64000" audioSamplingRate="44100"/>
            </AdaptationSet>
          </Period>
        </MPD>
        """.trimIndent()
    )
    /**
     * The field is nullable because only the first test builds a player; tearDown closes it only
     * when one exists.
     */
    private var player: BuiltPlayer? = null

    /**
     * The features JSON is wrapped as the value of "features". For example, "{}" is saved as
     * {"features":{}}, and the mapper then reads that config back.
     */
    private fun createAdSdk(features: String): AdSdk {
        val appConfig = GetConfigUseCase()
        appConfig.saveConfig(Json.parseToJsonElement("""{"features":$features}""").jsonObject)
        // The ad state starts as a Session with id session-1.
        return PlayerSdkComponents.createAdSdk(
            config = mapper.createSdkConfig(appConfig.getFeaturesConfig()),
            adStateStore = MutableStateFlow(SessionState.Session(sessionId = "session-1")),
            context = context,
            videoAnalyticsVisitor = visitor,
        )
    }

    @After
    fun tearDown() {
        player?.close()
        media.shutdown()
    }

    @Test
    fun `the SDK's plugins start a session coordinator on load that gets the player's events and gives back the ad ranges`() {
        val sdk = createAdSdk("{}")
        val ssaiInfo = javaClass.getResource("/com/ralranex/beam/ssai-info.json")!!.readText()
        // The local val shadows the field. also() stores the player in the field as well, so
        // tearDown can close it.
        val player = BuiltPlayer(sdk.plugins) {
            StreamInfo(
                media.url("/vod/ads.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH,
                provider = StreamProvider.GPS, timelinePayload = ssaiInfo
            )
        }.also { player = it }
        // The AAC decoder must be registered before build, as the stream's audio is mp4a.40.2.
        DashTestMedia.addAacDecoder()
        // The overlays reach the player only through build, so they must be passed here.
        player.build(overlays = sdk.overlays)
        player.load()

        // Range signals: the ad breaks of the stream's SSAI info reach the player's timeline.
        assertTrue(player.idleUntil { player.eventsOf<TimelineUpdatedEvent>().any { it.timeline.children.any { c -> c is AdBreak } } })
        // Ready signal: the player goes on to load the media.
        assertTrue(player.idleUntil { player.eventsOf<SelectedAudioTrackChangeEvent>().isNotEmpty() })
        // The event streams module, one of the coordinator's modules, reports the stream's start.
        assertTrue(player.idleUntil { "player" in streamEvents })
    }

    @Test
    fun `each configured feature adds its plugin or overlay, the others stay out`() {
        val none = createAdSdk("{}")
        // With no features the SDK still gives one plugin and one overlay, and that overlay is the
        // pause-ads provider.
        assertEquals(listOf(1, 1), listOf(none.plugins.size, none.overlays.size))
        assertTrue(none.overlays.single() is PauseAdsOverlayProvider)

        val all = createAdSdk("""{"googlePal": {"enabled": true}, "openMeasurement": {}, "brightline": {}}""")
        assertEquals(
            listOf(OpenMeasurementPluginFactory::class, GooglePalPluginFactory::class),
            all.plugins.drop(1).map { it::class }
        )
        // Brightline adds its overlay after the pause-ads overlay, which is always present.
        assertEquals(listOf(PauseAdsOverlayProvider::class, BrightLineOverlayFactory::class), all.overlays.map { it::class })
    }
}
