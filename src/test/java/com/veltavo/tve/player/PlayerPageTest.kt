package com.veltavo.tve.player

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.adtech.sdk.defaultsdk.StreamUrlSource
import com.veltavo.castanalytics.CastPluginFactory
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.plugin.AppMetadata
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.progress.ProgressReportUseCase
import com.veltavo.progress.ProgressReportingPluginFactory
import com.veltavo.tve.BackendRule
import com.veltavo.tve.config.MuxConfigFactory
import com.veltavo.tve.di.modules.PlaybackModule
import com.veltavo.tve.player.mapper.PlayerEventMapper
import com.veltavo.tve.player.reducer.ControlsReducer
import com.veltavo.tve.player.reducer.PlayerControlsReducer
import com.veltavo.tve.player.reducer.PlayerReducer
import com.veltavo.tve.player.reducer.PlayerStateReducer
import com.veltavo.tve.player.userpreferences.PlayerPreferencesLoader
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.player.userpreferences.PreferencesDataMapper
import com.veltavo.tve.provider.PlayerPluginProvider
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import com.veltavo.luna.mobile.presentation.viewmodel.PipViewModel
import com.veltavo.player.common.events.PlayerEvent
import org.junit.Assert.assertEquals

/**
 * A page with the player template, opened as the main screen opens any page: its player asks the
 * backend stand-in for the video's playback info and loads the stream it answers.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerPageTest {

    @get:Rule
    val backend = BackendRule()

    /** The player definitions of the app's KoinModules (parked until its ad-tech mappers come in), as it builds them. */
    private val koinModulesPlayerDefinitions = module {
        single { MuxConfigFactory(context = get(), getConfigUseCase = get()) }
        factory<PlayerFactory> {
            DefaultPlayerFactory(
                playbackInfoResolver = get(),
                playerOverlayProvider = get(),
                playerPluginProvider = get(),
                playerCastControllerProvider = get(),
                playerUserAttributesUpdater = get(),
            )
        }
        single { PlayerEventMapper() }
        single<ControlsReducer> { PlayerControlsReducer(dispatcherProvider = get()) }
        single<PlayerReducer> { PlayerStateReducer(dispatcherProvider = get()) }
        factory<PluginProvider> {
            PlayerPluginProvider(
                muxConfigProvider = get(),
                adTechSDK = get(),
                progressReportPluginCreator = get(),
                castAnalyticsPluginCreator = get()
            )
        }
        factory { CastPluginFactory(get(), get()) }
        // PlayerOverlayProvider stays parked with PlayerOverlayFactory (up next and server-side ad overlays).
        factory<OverlayProvider> { NoOverlays }
        factory { PreferencesDataMapper() }
        factory { PlayerUserAttributesUpdater(userFeature = get<LunaSDK>().userFeature()) }
        factory { PlayerPreferencesLoader(userFeature = get<LunaSDK>().userFeature()) }
        single { ProgressReportingPluginFactory(progressReportUseCase = get()) }
        factory<ProgressReportUseCase> { PlaybackProgressReporter(playbackProgressReportingApi = get<LunaSDK>().getPlaybackProgressReportingApi()) }
        // The ad SDK (createAdSdk, the lead's) and the cast analytics' advertising data are not in the build yet.
        single<AdSdk> { NoAdsSdk }
        single<AppMetadata> { object : AppMetadata { override fun extras(): Map<String, Any> = mapOf("appName" to "tve") } }
    }

    private object NoOverlays : OverlayProvider {
        override fun createOverlays(params: com.veltavo.tve.player.model.PlayerInitParams): List<OverlayFactory> = emptyList()
    }

    private object NoAdsSdk : AdSdk {
        override val overlays: List<OverlayFactory> = emptyList()
        override val plugins: List<PlayerPluginFactory> = emptyList()
        override val playbackSource = object : StreamUrlSource {
            override fun fetchStreamUrl(mediaId: String, playbackId: String, streamMode: StreamMode): Single<String> =
                Single.error(UnsupportedOperationException("no ad SDK"))
        }
    }

    @After
    fun tearDown() {
        PlayerKoin.getPlayerSession()?.destroy()
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    /** Opens the page with the player template on Wi-Fi (the page's player streams over no mobile data). */
    private fun openPlayerPage(): LunaMainActivity {
        loadKoinModules(PlaybackModule.getModules() + koinModulesPlayerDefinitions)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        backend.startSession()
        val intent = Intent(app, LunaMainActivity::class.java).putExtra(LunaMainActivity.EXTRA_ROUTE, "/watch/harbour-lights")
        return Robolectric.buildActivity(LunaMainActivity::class.java, intent).setup().get()
    }

    @Test
    fun pagePlayerAsksTheBackendForItsVideoAndLoadsTheStreamItAnswers() {
        openPlayerPage()
        BackendRule.idleUntil { PlayerKoin.getPlayerSession() != null }
        val resolved = mutableListOf<PlayerEvent.PlaybackInfoResolutionEndEvent>()
        PlayerKoin.getPlayerSession()!!.events.playbackStateEventsObservable
            .subscribe { if (it is PlayerEvent.PlaybackInfoResolutionEndEvent) resolved += it }

        BackendRule.idleUntil { backend.backend.requests.any { it.startsWith("GET /streams/harbour-lights.mpd") } }

        val requests = backend.backend.requests.toList()
        val playbackInfo = requests.indexOfFirst { it.startsWith("POST /playback/v3/videoPlaybackInfo") }
        assertTrue(requests.toString(), playbackInfo >= 0 && requests.indexOfFirst { it.startsWith("GET /streams/") } > playbackInfo)
        assertTrue(backend.backend.playbackRequests.single().contains("\"videoId\":\"v1\""))
        assertEquals(backend.backend.url + "streams/harbour-lights.mpd", resolved.single().playable!!.streamInfos.first().url)
    }

    @Test
    fun pictureInPictureButtonsFollowThePlayersStateAndTheWindowsModeReachesThePlayer() {
        val main = openPlayerPage()
        BackendRule.idleUntil { PlayerKoin.getPlayerSession() != null }
        val pipStates = mutableListOf<Boolean>()
        PlayerKoin.getPlayerSession()!!.events.pipStateChangedEventObservable.subscribe { pipStates += it.isEnabled }
        val pip = ViewModelProvider(main)[PipViewModel::class.java]
        val titles = { pip.getRemoteActions().value.orEmpty().map { it.title.toString() } }

        // The stream's segments are not served, so playback ends at once: the window's buttons
        // turn to the placeholder.
        BackendRule.idleUntil { titles() == listOf("No action") }

        // The activity enters picture-in-picture: the page's player is told.
        pip.setRemoteActionsEnabled(true)
        BackendRule.idleUntil { pipStates == listOf(true) }
    }
}
