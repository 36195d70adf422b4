/*
 * Runs the app's player inside the main activity on a cellular-only network and follows its
 * failure to the trackers, then feeds the PlayerEventTracker single events to check its rules.
 * Only the first test loads the player definitions below on top of PlaybackModule. The other tests
 * take the tracker straight from the global Koin context, with fields set by tracker(). Click
 * events are read through test observers on the app's EventTracker, and reported errors through
 * the logger's recent lines. The player's own Koin is torn down after each test.
 */
package com.veltavo.tve.eventmanager

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.adtech.sdk.defaultsdk.StreamUrlSource
import com.veltavo.castanalytics.CastPluginFactory
import com.veltavo.dlfgo.R
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.data.models.Video
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlaybackCommand
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.ui.common.events.OverlayActionEvent
import com.veltavo.player.ui.overlay.playercontrols.events.PlayerControlsEvent
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.plugin.AppMetadata
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.progress.ProgressReportUseCase
import com.veltavo.progress.ProgressReportingPluginFactory
import com.veltavo.tve.BackendRule
import com.veltavo.tve.config.MuxConfigFactory
import com.veltavo.tve.di.modules.PlaybackModule
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.player.DefaultPlayerFactory
import com.veltavo.tve.player.OverlayProvider
import com.veltavo.tve.player.PlaybackProgressReporter
import com.veltavo.tve.player.PlayerFactory
import com.veltavo.tve.player.PluginProvider
import com.veltavo.tve.player.mapper.PlayerEventMapper
import com.veltavo.tve.player.model.PlayerInitParams
import com.veltavo.tve.player.overlay.error.ErrorOverlayFactory
import com.veltavo.tve.player.overlay.view.ErrorOverlayView
import com.veltavo.tve.player.reducer.ControlsReducer
import com.veltavo.tve.player.reducer.PlayerControlsReducer
import com.veltavo.tve.player.reducer.PlayerReducer
import com.veltavo.tve.player.reducer.PlayerStateReducer
import com.veltavo.tve.player.userpreferences.PlayerPreferencesLoader
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.player.userpreferences.PreferencesDataMapper
import com.veltavo.tve.provider.PlayerPluginProvider
import io.reactivex.Single
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The page's player, built as the app builds it (PlaybackModule and KoinModules' player
 * definitions), with the app's error overlay as its overlay factory hands it over: the player's
 * error and the error screen's clicks reach the app's trackers through the page's view model.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerEventTrackerTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * Singles are shared across every player the page builds; factories give each player its own
     * instance.
     */
    private val playerDefinitions = module {
        single { MuxConfigFactory(context = get(), getConfigUseCase = get()) }
        factory<PlayerFactory> { DefaultPlayerFactory(get(), get(), get(), get(), get()) }
        single { PlayerEventMapper() }
        single<ControlsReducer> { PlayerControlsReducer(dispatcherProvider = get()) }
        single<PlayerReducer> { PlayerStateReducer(dispatcherProvider = get()) }
        factory<PluginProvider> { PlayerPluginProvider(get(), get(), get(), get()) }
        factory { CastPluginFactory(get(), get()) }
        // Every player gets the same overlay list, holding only the error overlay that find looks
        // for.
        factory<OverlayProvider> { ErrorOverlayOnly }
        factory { PreferencesDataMapper() }
        factory { PlayerUserAttributesUpdater(userFeature = get<LunaSDK>().userFeature()) }
        factory { PlayerPreferencesLoader(userFeature = get<LunaSDK>().userFeature()) }
        single { ProgressReportingPluginFactory(progressReportUseCase = get()) }
        factory<ProgressReportUseCase> { PlaybackProgressReporter(playbackProgressReportingApi = get<LunaSDK>().getPlaybackProgressReportingApi()) }
        single<AdSdk> { NoAdsSdk }
        // Metadata whose extras hold only the app name.
        single<AppMetadata> { object : AppMetadata { override fun extras(): Map<String, Any> = mapOf("appName" to "tve") } }
    }

    private object ErrorOverlayOnly : OverlayProvider {
        override fun createOverlays(params: PlayerInitParams): List<OverlayFactory> =
            listOf(ErrorOverlayFactory(params.playerContainer.context, params.mvpdAuthCallback, null))
    }

    private object NoAdsSdk : AdSdk {
        override val overlays: List<OverlayFactory> = emptyList()
        override val plugins: List<PlayerPluginFactory> = emptyList()
        /**
         * Any stream URL requested from this source arrives as an UnsupportedOperationException
         * error.
         */
        override val playbackSource = object : StreamUrlSource {
            override fun fetchStreamUrl(mediaId: String, playbackId: String, streamMode: StreamMode): Single<String> =
                Single.error(UnsupportedOperationException("no ad SDK"))
        }
    }

    /**
     * The player session is destroyed before the player's Koin is stopped; stopKoin is called only
     * while that Koin still runs, so tests that never start it pass through unchanged.
     */
    @After
    fun tearDown() {
        PlayerKoin.getPlayerSession()?.destroy()
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    /**
     * Depth-first search of the view tree: returns the first ErrorOverlayView in child order, or
     * null when none is attached.
     */
    private fun find(view: View): ErrorOverlayView? = when (view) {
        is ErrorOverlayView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun `the page player's error is reported and its error screen's back click reaches the app's event tracker`() {
        // Added to the global context that the test application starts afresh, so these
        // definitions do not reach the other tests.
        loadKoinModules(PlaybackModule.getModules() + playerDefinitions)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // On mobile data the page's player, which streams over Wi-Fi only, fails with an error.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // The active network now reports cellular transport only.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
        backend.startSession()
        val eventTracker = GlobalContext.get().get<EventTracker>()
        // Moving through two pages leaves /home as the page before the watch page; the back click
        // below is reported with /home as its screen.
        eventTracker.currentPage = EventTracker.Page("/home")
        eventTracker.currentPage = EventTracker.Page("/watch/harbour-lights")
        // Subscribed before the activity starts, so the click it later sends is caught.
        val clicks = eventTracker.clickEvents.test()

        // The route extra opens the main activity directly on the watch page.
        val intent = Intent(app, LunaMainActivity::class.java).putExtra(LunaMainActivity.EXTRA_ROUTE, "/watch/harbour-lights")
        val main = Robolectric.buildActivity(LunaMainActivity::class.java, intent).setup().get()
        // A visible error overlay is the sign that the player has failed.
        BackendRule.idleUntil { find(main.window.decorView)?.visibility == View.VISIBLE }
        // The failure message prints the recent log lines; the report line has to name both the
        // app id and its version.
        assertTrue(Logger.recentLines().toString(), Logger.recentLines().any { it.contains("com.veltavo.dlfgo reported error") && it.contains("com.veltavo.dlfgo 3.56.0") })

        find(main.window.decorView)!!.findViewById<View>(R.id.back_button).performClick()
        BackendRule.idleUntil { clicks.values().isNotEmpty() }
        // Exactly one click, with back-button as both its name and its position.
        assertEquals(listOf(ClickEvent(clickName = "back-button", position = "back-button", currentScreen = "/home")), clicks.values())
    }

    // Rules of the player's tracker, fed the player's events as the view model hands them over.

    private fun tracker() = GlobalContext.get().get<PlayerEventTracker>().apply {
        // internalName comes back as the showLabel of clicks sent in an ad, and the item's id as
        // their itemId.
        internalName = "player-component"
        collectionItem = CollectionItem("item-1", ItemType.Episode, "Harbour Lights", Video("v1", "Harbour Lights"))
        // The video is taken from the item, so both refer to the same Video.
        video = collectionItem!!.video
    }

    /**
     * Wraps a controls action as the player-controls overlay sends it, with an empty value.
     */
    private fun controls(action: PlayerControlsEvent) = OverlayActionEvent("player_controls", action = action, value = "")

    @Test
    fun `a scrub is sent once per gesture, and a click in an ad names the ad with its click-through URL`() {
        val clicks = GlobalContext.get().get<EventTracker>().clickEvents.test()
        val tracker = tracker()
        // Started, Started, Finished, Started gives two scrubs: a repeated start inside one
        // gesture is dropped, and only a finish lets the next start count.
        listOf(PlayerControlsEvent.ScrubbingStarted, PlayerControlsEvent.ScrubbingStarted, PlayerControlsEvent.ScrubbingFinished, PlayerControlsEvent.ScrubbingStarted)
            .forEach { tracker.onOverlayEvent(controls(it)) }
        assertEquals(listOf("scrub", "scrub"), clicks.values().map { it.clickName })

        // An ad break from 0 to 30 000 ms holding one 15 000 ms linear ad, whose data carries the
        // click-through URL.
        val adBreak = AdBreak("break-1", 0L, 30_000L, null, { null })
        tracker.onRangeChanged(ActiveRangeChangeEvent(LinearAd("ad-1", 0L, 15_000L, adBreak, 0) { LinearAdData(clickThroughUrl = "http://127.0.0.1/ad") }, atRangeStart = true))
        // Idling the main looper lets the range change take effect before the click is sent.
        shadowOf(Looper.getMainLooper()).idle()
        tracker.onOverlayEvent(controls(PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_PAUSE))
        val click = clicks.values().last()
        // A pause inside the ad is named pause, titled ad and points at the ad's click-through
        // URL, with the item id and component name attached.
        assertEquals(listOf("pause", "item-1", "ad", "http://127.0.0.1/ad", "player-component"), listOf(click.clickName, click.itemId, click.title, click.destinationId, click.showLabel))
    }

    @Test
    fun `a media session's play and pause are sent as clicks while the session is active, a stop is not`() {
        val clicks = GlobalContext.get().get<EventTracker>().clickEvents.test()
        val tracker = tracker()
        // Sent before the session is active, so it produces no click.
        tracker.onMediaSessionEvent(PlaybackCommand.PlayCommand)
        tracker.isMediaSessionActive = true
        listOf(PlaybackCommand.PlayCommand, PlaybackCommand.PauseCommand, PlaybackCommand.StopCommand).forEach(tracker::onMediaSessionEvent)
        assertEquals(listOf("play", "pause"), clicks.values().map { it.clickName })
    }

    @Test
    fun `only errors the player marks as reportable are reported, and only for a player with an item`() {
        val tracker = tracker()
        tracker.onPlaybackStateEvent(PlayerEvent.ErrorEvent(40001, IllegalStateException("not reportable"), shouldBeReported = false))
        // Without an item nothing is reported, even for an error left reportable by default.
        tracker.collectionItem = null
        tracker.onPlaybackStateEvent(PlayerEvent.ErrorEvent(40002, IllegalStateException("no item")))
        // An item with no video is enough for the report.
        tracker.collectionItem = CollectionItem("item-1", ItemType.Episode, "Harbour Lights")
        tracker.onPlaybackStateEvent(PlayerEvent.ErrorEvent(40003, IllegalStateException("reported")))
        val reported = Logger.recentLines().filter { it.contains("reported error") }
        // For each code, whether some reported-error line names it: only 40003 appears.
        assertEquals(listOf(false, false, true), listOf("40001", "40002", "40003").map { code -> reported.any { it.contains("error $code") } })
    }
}
