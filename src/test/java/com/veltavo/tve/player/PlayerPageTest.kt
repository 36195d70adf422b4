/*
 * Opens pages with the player template in LunaMainActivity under Robolectric and checks what the
 * page's player does with the backend: the requests it sends and their order, the streams and ad
 * breaks it loads, and the overlays and controls it shows. Other tests cover errors, sign-in, up
 * next and picture-in-picture. Tests that need real frames call PlayingDevice.setUp, directly or
 * through playPlayerPage, and shadow DRM with WidevineDrm; the others stop at requests and
 * overlays. Where a content position is needed, a subscription to the session's progress
 * observable writes it into a local variable that the wait conditions read. Teardown destroys the
 * player session and stops the player's Koin.
 */
package com.veltavo.tve.player

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.luna.mobile.presentation.LunaPageLoaderFragment
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.tve.BackendRule
import com.veltavo.tve.PlayingDevice
import com.veltavo.tve.WidevineDrm
import org.junit.After
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import com.veltavo.luna.LunaSDK
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.lifecycle.ViewModelProvider
import com.veltavo.luna.mobile.presentation.viewmodel.PipViewModel
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.android.events.payloads.Header
import com.veltavo.android.events.payloads.VideoPlayerPayload
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.timeline.AdBreak
import org.junit.Assert.assertEquals
import com.iab.omid.library.discovery2.adsession.AdSession
import com.lansano.otpublishers.headless.Public.OTConsentInteractionType
import com.lansano.otpublishers.headless.Public.createdConsentSdks
import com.veltavo.tve.PlayServicesAdvertisingId

/**
 * A page with the player template, opened as the main screen opens any page: its player asks the
 * backend stand-in for the video's playback info and loads the stream it answers.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerPageTest {

    /**
     * The backend whose recorded requests (requests and playbackRequests) the assertions read.
     */
    @get:Rule
    val backend = BackendRule()

    @After
    fun tearDown() {
        // The session is destroyed before the player's Koin is stopped; the guard skips stopKoin
        // when a test has already stopped it.
        PlayerKoin.getPlayerSession()?.destroy()
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    /** Opens the page with the player template on Wi-Fi (the page's player streams over no mobile data). */
    private fun openPlayerPage(route: String = "/watch/harbour-lights"): LunaMainActivity {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The network is set to Wi-Fi before the activity is built, so the player never meets the
        // mobile-data refusal.
        BackendRule.onWifi(app)
        // The backend session starts before the activity, so the page opens for it.
        backend.startSession()
        val intent = Intent(app, LunaMainActivity::class.java).putExtra(LunaMainActivity.EXTRA_ROUTE, route)
        return Robolectric.buildActivity(LunaMainActivity::class.java, intent).setup().get()
    }

    @Test
    fun pagePlayerAsksTheBackendForItsVideoAndLoadsTheStreamItAnswers() {
        val main = openPlayerPage()
        // The player session exists only some time after setup, so this waits before subscribing
        // to its state events.
        BackendRule.idleUntil { PlayerKoin.getPlayerSession() != null }
        val resolved = mutableListOf<PlayerEvent.PlaybackInfoResolutionEndEvent>()
        PlayerKoin.getPlayerSession()!!.events.playbackStateEventsObservable
            .subscribe { if (it is PlayerEvent.PlaybackInfoResolutionEndEvent) resolved += it }

        // Waiting for the manifest GET ensures that both the playback-info POST and the first
        // stream request have already been recorded.
        BackendRule.idleUntil { backend.backend.requests.any { it.startsWith("GET /streams/harbour-lights.mpd") } }

        val requests = backend.backend.requests.toList()
        val playbackInfo = requests.indexOfFirst { it.startsWith("POST /playback/v3/videoPlaybackInfo") }
        // indexOfFirst gives -1 when nothing matches, hence the >= 0 check; the first /streams/
        // GET must also come after the playback-info POST.
        assertTrue(requests.toString(), playbackInfo >= 0 && requests.indexOfFirst { it.startsWith("GET /streams/") } > playbackInfo)
        // The app's ad SDK (createAdSdk) hands the request its wisteria properties, with the user's region as the site.
        val request = backend.backend.playbackRequests.first()
        // The escaped quotes in the Kotlin literal match `\"site\":\"us\"` in the request body,
        // that is, the site is JSON carried as an escaped string inside the request.
        assertTrue(request, request.contains("\"videoId\":\"v1\"") && request.contains("\\\"site\\\":\\\"us\\\""))
        // The first stream of the resolved playable must be exactly the backend's base URL joined
        // with the manifest path, which shows the player took the URL from the backend's answer.
        assertEquals(backend.backend.url + "streams/harbour-lights.mpd", resolved.first().playable!!.streamInfos.first().url)
        // Loading the video leaves the watch page open.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Idling first lets pending fragment transactions run; the page container must still hold
        // the loader fragment for the watch route.
        assertEquals("/watch/harbour-lights", (main.supportFragmentManager.findFragmentById(com.veltavo.dlfgo.R.id.page_container) as LunaPageLoaderFragment).route)
    }

    @Test
    fun anItemWithAdsPlaysWithItsAdBreaksAndTheAppsAdSdkReportsItsStream() {
        val tracked = mutableListOf<Any>()
        // The subscription is made before the page opens so that events sent while the player
        // starts are recorded too.
        GlobalContext.get().get<DiscoveryEventTracker>().events.subscribe { tracked += it }
        openPlayerPage("/watch/salt-and-smoke")
        BackendRule.idleUntil { PlayerKoin.getPlayerSession() != null }
        val timelines = mutableListOf<TimelineUpdatedEvent>()
        PlayerKoin.getPlayerSession()!!.events.timelineUpdateObservable.subscribe { timelines += it }
        // The backend answers the video with its SSAI info: its ad breaks reach the player's timeline.
        BackendRule.idleUntil { timelines.any { it.timeline.children.any { child -> child is AdBreak } } }
        // The ad SDK the app created (its plugin on this player) reports the stream's start to the
        // app's analytics tracker through its event-stream visitor.
        BackendRule.idleUntil {
            // Holds only for a payload about v2 whose header action is stream_initiate; other
            // tracker events are ignored.
            tracked.any { it is VideoPlayerPayload && it.fields()["videoId"] == "v2" && (it.fields()["header"] as Header).action == "stream_initiate" }
        }
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
    fun signingInWhileTheVideoPlaysReloadsItOnATablet() {
        openPlayerPage()
        // Counts the playback requests for v1 on each call, so it reflects every load made so far.
        val loads = { backend.backend.playbackRequests.count { it.contains("\"videoId\":\"v1\"") } }
        // The page's first loads of the video settle: their count stays the same for a second.
        var seen = 0
        var stillFor = 0
        BackendRule.idleUntil {
            val now = loads()
            stillFor = if (now == seen) stillFor + 1 else 0
            seen = now
            seen > 0 && stillFor >= 20
        }
        // Completing the web login with a pending code signs the user in while the video is
        // loaded.
        GlobalContext.get().get<LunaSDK>().getAuthFeature().apply { pendingCode = "code-1" }.completeWebLogin()
        // The user changed: the player asks for the video again, now for the signed-in user.
        BackendRule.idleUntil { loads() > seen }
    }

    /** Opens the page on a device that plays video and plays its video for half a second; gives its content position. */
    private fun playPlayerPage(route: String = "/watch/harbour-lights"): Pair<LunaMainActivity, () -> Long> {
        // PlayingDevice.setUp runs before openPlayerPage builds the activity, so the page's player
        // plays frames.
        PlayingDevice.setUp(ApplicationProvider.getApplicationContext())
        val main = openPlayerPage(route)
        BackendRule.idleUntil { PlayerKoin.getPlayerSession() != null }
        // The returned lambda captures this variable, so each later call gives the current
        // position rather than a copy.
        var position = 0L
        PlayerKoin.getPlayerSession()!!.events.playbackProgressObservable.subscribe { position = it.playheadData.contentPlayheadMs }
        PlayingDevice.playUntil(main) { position > 500 }
        return main to { position }
    }

    /** The view's top in its window. */
    private fun top(view: android.view.View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /**
     * Native graphics mode lays views out with real sizes, which the position comparison below
     * needs.
     */
    @Test
    @Config(shadows = [WidevineDrm::class])
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun onADeviceThatPlaysVideoThePagesVideoPlaysAndTheControlsSeekIt() {
        val (main, position) = playPlayerPage()
        val forward = BackendRule.views(main.window.decorView).first { it is android.widget.TextView && it.isShown && it.text == "+10s" }
        // The controls' top bar stays one row at the top, above the centre bar's buttons.
        val topBar = main.findViewById<android.view.View>(com.veltavo.dlfgo.R.id.player_controls_top_bar)
        // The top bar's bottom edge must not be lower than the +10s button's top edge.
        assertTrue("${top(topBar)} + ${topBar.height} > ${top(forward)}", top(topBar) + topBar.height <= top(forward))
        val before = position()
        forward.performClick()
        // The content position must reach at least 10,000 ms past its value before the click.
        PlayingDevice.playUntil(main) { position() >= before + 10_000 }
    }

    @Test
    @Config(shadows = [WidevineDrm::class])
    fun skipIntroShowsWhenThePlayheadEntersTheIntroAndSeeksPastIt() {
        val (main, position) = playPlayerPage()
        // Gives null while no shown TextView reads "Skip intro", so it doubles as the button's
        // visibility check.
        val skip = { BackendRule.views(main.window.decorView).firstOrNull { it is android.widget.TextView && it.isShown && it.text == "Skip intro" } }
        // Harbour Lights' intro runs from 2 s to 15 s: the button shows as the playhead enters it, with no pause.
        PlayingDevice.playUntil(main) { skip() != null }
        // `until` excludes 15,000, so the playhead must still be inside the intro.
        assertTrue("${position()}", position() in 2_000 until 15_000)
        // The button is laid out with its text, so it is drawn (not a 0x0 view only a click reaches).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        assertTrue(skip()!!.width > 0)
        // It stays below the controls' centre bar, which shows with it.
        val forward = main.findViewById<android.view.View>(com.veltavo.dlfgo.R.id.button_player_controls_skip_forward)
        // The click target and the position check use the text's parent, which holds the button;
        // its top must be at or below the forward button's bottom.
        assertTrue("${top(forward)} + ${forward.height}", top(skip()!!.parent as android.view.View) >= top(forward) + forward.height)
        (skip()!!.parent as android.view.View).performClick()
        // Both conditions must hold: the playhead has passed the intro's end and the button has
        // gone.
        PlayingDevice.playUntil(main) { position() >= 15_000 && skip() == null }
    }

    @Test
    @Config(shadows = [WidevineDrm::class])
    fun onADeviceThatPlaysVideoTheAdSessionStartsAndSendsThePreRollsImpression() {
        PlayingDevice.setUp(ApplicationProvider.getApplicationContext())
        val main = openPlayerPage("/watch/salt-and-smoke")
        // The first frame starts the ad session: the break's impression beacon reaches the backend
        // and the server-side ad overlay counts the pre-roll down.
        PlayingDevice.playUntil(main) { backend.backend.requests.contains("GET /break/pre-1/impression") }
        PlayingDevice.playUntil(main) { BackendRule.texts(main.window.decorView).contains("Ad") }
    }

    /**
     * Shadowing PlayServicesAdvertisingId needs the ads identifier package to be instrumented,
     * which instrumentedPackages requests.
     */
    @Test
    @Config(shadows = [WidevineDrm::class, PlayServicesAdvertisingId::class], instrumentedPackages = ["com.google.android.gms.ads.identifier"])
    fun onADeviceThatPlaysVideoAnAdsOmVerificationGetsItsSessionAndItsBrightLineCompanionItsCreative() {
        PlayingDevice.setUp(ApplicationProvider.getApplicationContext())
        // Both lists are shared across tests, so they are cleared first; otherwise an earlier
        // test's sessions or definitions would satisfy the waits.
        AdSession.sessions.clear()
        com.brightline.blsdk.BLCore.a.q().definitions.clear()
        // The user gives the performance consent in the consent SDK's preference centre (the OM check stays in force).
        backend.startSession()
        // The backend session starts before consent is saved; last() takes the most recently
        // created consent SDK and gives it the purpose consent named here.
        createdConsentSdks().last().apply { updatePurposeConsent("C0002", true) }.saveConsent(OTConsentInteractionType.PC_CONFIRM)
        val main = openPlayerPage("/watch/salt-and-smoke")
        // The pre-roll's ad-2 (5-20 s) carries an OM verification.
        PlayingDevice.playUntil(main) { AdSession.sessions.any { "start" in it.calls } }
        // The first session's context must carry exactly one verification script, with a URL
        // ending in /omid.js.
        assertTrue(AdSession.sessions.first().context.verificationScriptResources.single().resourceUrl.toString().endsWith("/omid.js"))
        // A seek over the unwatched mid-roll lands on its start: its ad-3 carries a BrightLine companion.
        PlayerKoin.getPlayerSession()!!.seek(com.veltavo.player.common.models.PlaybackPosition.StreamPlaybackPosition(85_000))
        PlayingDevice.playUntil(main) { com.brightline.blsdk.BLCore.a.q().definitions.any { "creative-3" in it } }
    }

    @Test
    fun aSeriesItemPlaysItsFirstEpisode() {
        openPlayerPage("/watch/coastal-kitchens")
        // The page's item is the show: the player asks the backend for its episode and plays that.
        BackendRule.idleUntil { backend.backend.playbackRequests.isNotEmpty() }
        assertTrue(backend.backend.requests.any { it.startsWith("GET /videos/s1/upnext?limit=1") })
        assertTrue(backend.backend.playbackRequests.first().contains("\"videoId\":\"v9\""))
    }

    @Test
    @Config(shadows = [WidevineDrm::class])
    fun whenTheEpisodeEndsUpNextPlaysTheShowsNextEpisode() {
        // A series page: it plays the show's first episode, v9.
        val (main) = playPlayerPage("/watch/coastal-kitchens")
        // The episode plays to its end: the up-next overlay asks the backend what follows it and plays that.
        PlayerKoin.getPlayerSession()!!.seek(com.veltavo.player.common.models.PlaybackPosition.StreamPlaybackPosition(178_000))
        PlayingDevice.playUntil(main) { backend.backend.playbackRequests.any { it.contains("\"videoId\":\"v8\"") } }
        // The up-next lookup for v9 asks for one item, matching the limit in the series lookup.
        assertTrue(backend.backend.requests.any { it.startsWith("GET /videos/v9/upnext?limit=1") })
        // The title overlay names the next episode (the controls' own title follows only while they are up).
        val title = main.findViewById<android.widget.TextView>(com.veltavo.dlfgo.R.id.textview_player_meta_data_video_name)
        // The wait ends only once the title view reads the next episode's name.
        PlayingDevice.playUntil(main) { title.text.toString() == "Market Day" }
    }

    @Test
    @Config(shadows = [WidevineDrm::class])
    fun pictureInPictureButtonsFollowThePlayersStateAndTheWindowsModeReachesThePlayer() {
        PlayingDevice.setUp(ApplicationProvider.getApplicationContext())
        val main = openPlayerPage()
        BackendRule.idleUntil { PlayerKoin.getPlayerSession() != null }
        val pipStates = mutableListOf<Boolean>()
        // Every picture-in-picture state change is recorded in order, so the final check can
        // require exactly one event.
        PlayerKoin.getPlayerSession()!!.events.pipStateChangedEventObservable.subscribe { pipStates += it.isEnabled }
        // The view model is taken from the activity's provider, so this is the instance the page
        // uses.
        val pip = ViewModelProvider(main)[PipViewModel::class.java]
        // Reads as an empty list while the view model has no actions yet.
        val titles = { pip.getRemoteActions().value.orEmpty().map { it.title.toString() } }

        var position = 0L
        PlayerKoin.getPlayerSession()!!.events.playbackProgressObservable.subscribe { position = it.playheadData.contentPlayheadMs }
        // While the video plays, the window offers back 10 s, pause and forward 10 s; its pause
        // button pauses the video, and the window then offers play, whose button plays it again.
        val playing = listOf("Back 10 seconds", "Pause", "Forward 10 seconds")
        PlayingDevice.playUntil(main) { position > 1000 }
        assertEquals(playing, titles())
        // Index 1 is the middle action, pause while the video is playing and play while it is
        // paused.
        pip.getRemoteActions().value!![1].actionIntent.send()
        PlayingDevice.playUntil(main) { titles() == listOf("Back 10 seconds", "Play", "Forward 10 seconds") }
        val paused = position
        pip.getRemoteActions().value!![1].actionIntent.send()
        // The position must get 500 ms past where it stood when paused, so the video is playing
        // again.
        PlayingDevice.playUntil(main) { position > paused + 500 }
        assertEquals(playing, titles())

        // The window enters picture-in-picture: the page's player is told.
        main.onPictureInPictureModeChanged(true, main.resources.configuration)
        // The list must be exactly [true]: one enabled event and nothing else.
        BackendRule.idleUntil { pipStates == listOf(true) }
    }

    @Test
    @Config(shadows = [WidevineDrm::class])
    fun theSignedInUsersTvProviderStaysOnThePlayerWithTheControlsAndTheMetadata() {
        PlayingDevice.setUp(ApplicationProvider.getApplicationContext())
        backend.startSession()
        // The sign-in completes before the page opens, so the player starts for the signed-in
        // user.
        GlobalContext.get().get<LunaSDK>().getAuthFeature().apply { pendingCode = "code-1" }.completeWebLogin()
        val main = openPlayerPage()
        BackendRule.idleUntil { PlayerKoin.getPlayerSession() != null }
        var position = 0L
        PlayerKoin.getPlayerSession()!!.events.playbackProgressObservable.subscribe { position = it.playheadData.contentPlayheadMs }
        // Collects the texts of every shown view of the given type.
        val shown = { type: Class<*> -> BackendRule.views(main.window.decorView).filter { type.isInstance(it) && it.isShown }.flatMap { BackendRule.texts(it) } }
        // The video plays with its controls shown; the metadata and the user's TV provider stay with them.
        PlayingDevice.playUntil(main) { position > 500 && "Pause" in BackendRule.texts(main.window.decorView) }
        assertEquals(listOf("Riverside Cable"), shown(com.veltavo.tve.player.overlay.view.PartnerOverlayView::class.java))
        assertEquals(listOf("Harbour Lights", "Coastal Kitchens"), shown(com.veltavo.tve.player.overlay.view.PlayerMetaDataOverlayView::class.java))
    }

    /** The button of the app's error overlay once it shows [text]. */
    private fun errorButton(main: LunaMainActivity, text: String): android.view.View {
        // Waits until the text appears anywhere in the window, then returns the first shown
        // TextView with exactly that text.
        BackendRule.idleUntil { text in BackendRule.texts(main.window.decorView) }
        return BackendRule.views(main.window.decorView).first { it is android.widget.TextView && it.isShown && it.text == text }
    }

    @Test
    fun aVideoOutsideTheUsersPackageAsksThemToLinkTheirTvProvider() {
        backend.startSession()
        // The user is signed in before the page opens, so the overlay offers the provider link
        // rather than a plain error.
        GlobalContext.get().get<LunaSDK>().getAuthFeature().apply { pendingCode = "code-1" }.completeWebLogin()
        val main = openPlayerPage("/watch/river-news")
        // The backend refuses the video (403): the overlay names the refusal and offers the sign-in.
        errorButton(main, "Link TV provider").performClick()
        assertTrue(BackendRule.texts(main.window.decorView).containsAll(listOf("Video unavailable", "Your TV provider package does not include this video.")))
        // The click starts an activity whose data is the app's sign-in URI.
        assertEquals("tve://app/account/sign-in", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun aVideoTheBackendFailsToAnswerOffersARetryThatLoadsItAgain() {
        val main = openPlayerPage("/watch/boiler-day")
        val loads = { backend.backend.playbackRequests.count { it.contains("\"videoId\":\"v13\"") } }
        // The backend fails (503): the generic error offers a retry (the config enables it).
        val retry = errorButton(main, "Retry")
        // The count is taken before the click, so the wait below needs a new playback request for
        // v13.
        val before = loads()
        retry.performClick()
        BackendRule.idleUntil { loads() > before }
    }
}
