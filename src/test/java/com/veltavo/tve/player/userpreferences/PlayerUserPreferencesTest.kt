/*
 * Checks that a user's saved audio language and caption settings choose the first tracks of a
 * locally served DASH stream, and that tracks picked later are written back to the UserFeature.
 * Tests take one of two paths. play() loads the preferences, maps them into
 * PlayerInitialisationData, builds the player through DefaultPlayerFactory and loads content.
 * openWatchPage() starts the backend, signs in and opens the main activity on a watch route, whose
 * own player session is then observed. Track choices are read from builtPlayer.events through
 * audio() and text(), or from the page's pageAudio list. tearDown releases whatever a test
 * created.
 */
package com.veltavo.tve.player.userpreferences

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.data.models.PreferencesUpdate
import com.veltavo.luna.features.user.UserFeature
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.DashTestMedia
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.AvailableAudioTracksChangeEvent
import com.veltavo.player.common.events.AvailableTextTracksChangeEvent
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.events.SelectedTextTrackChangeEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.tve.BackendRule
import com.veltavo.tve.LunaSessionStarter
import com.veltavo.tve.player.CastControllerProvider
import com.veltavo.tve.player.DefaultPlayerFactory
import com.veltavo.tve.player.OverlayProvider
import com.veltavo.tve.player.PluginProvider
import com.veltavo.tve.player.model.PlayerInitParams
import com.veltavo.tve.player.model.PlayerInitialisationData
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Collections
import lunabackend.LunaBackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The user's saved languages and captions reach the app's player as PlayerViewModel and Koin join
 * them (loader, mapper, DefaultPlayerFactory with the attributes updater), on a DASH stream with
 * English and French audio and German subtitles; the user's track picks are saved to the user feature.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerUserPreferencesTest {

    /**
     * One media server per test instance; it is shut down in tearDown, and openWatchPage writes
     * its URL into the backend's manifest so both paths play the same segments.
     */
    private val media = DashTestMedia.serve(DashTestMedia.tracksManifest("PT4S"))
    /**
     * The stream handed to BuiltPlayer is a VOD DASH manifest on the local media server; its
     * resolver becomes the factory's playbackInfoResolver in play().
     */
    private val builtPlayer = BuiltPlayer { StreamInfo(media.url("/vod/tracks.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH) }
    private val activity = builtPlayer.activity
    /**
     * Shared event list that the recorder plugin fills; every read below holds its lock, and the
     * captions test clears it between loads.
     */
    private val events = builtPlayer.events
    /**
     * Nullable because only play() sets this and player; tearDown destroys whichever exist.
     */
    private var factory: DefaultPlayerFactory? = null
    private var player: Player? = null

    @After
    fun tearDown() {
        // Each step tolerates a test that never created that part: the session and page may be
        // null, and page, player and backend teardown sit in runCatching.
        PlayerKoin.getPlayerSession()?.destroy()
        page?.let { runCatching { it.pause().stop().destroy() } }
        player?.let { runCatching { it.destroy() } }
        factory?.destroy()
        // Koin is stopped only while it still runs, guarded by isStopped().
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
        media.shutdown()
        // BackendRule is not a JUnit rule in this class, so its backend is closed here;
        // runCatching covers tests that never started it.
        runCatching { backend.backend.close() }
    }

    /**
     * Waits up to 20 s by default for done to turn true.
     */
    private fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) = builtPlayer.idleUntil(timeoutMs, done)

    /**
     * Language of the latest audio selection event, or null when none has arrived yet or the event
     * carries no track; text() reads the same way, so null there also means captions are off.
     */
    private fun audio() = synchronized(events) { events.filterIsInstance<SelectedAudioTrackChangeEvent>().lastOrNull()?.selectedAudioTrack?.language }
    private fun text() = synchronized(events) { events.filterIsInstance<SelectedTextTrackChangeEvent>().lastOrNull()?.selectedTextTrack?.language }

    /** Plays the video as PlayerViewModel.loadPlayerContent and the Koin modules build the player, and waits for its tracks. */
    private fun play(userFeature: UserFeature): Player {
        DashTestMedia.addAacDecoder()
        BackendRule.onWifi(activity, activity.application)
        // Takes the first emission of the loader's stream, blocking until it arrives.
        val preferences = PlayerPreferencesLoader(userFeature).loadPreferences().blockingFirst()
        val initData = PlayerInitialisationData(PreferencesDataMapper().toPlayerPreferences(preferences), null, false, "user-1")
        // No overlays, no cast controller, the recorder as the only plugin so track events reach
        // events, and the attributes updater that saves the user's picks to userFeature.
        factory = DefaultPlayerFactory(
            playbackInfoResolver = builtPlayer.resolver,
            playerOverlayProvider = object : OverlayProvider { override fun createOverlays(params: PlayerInitParams) = emptyList<com.veltavo.player.ui.common.overlay.OverlayFactory>() },
            playerPluginProvider = object : PluginProvider { override fun createPlugins(params: PlayerInitParams) = listOf(builtPlayer.recorder) },
            playerCastControllerProvider = object : CastControllerProvider { override fun createCastController(params: PlayerInitParams) = null },
            playerUserAttributesUpdater = PlayerUserAttributesUpdater(userFeature)
        )
        val created = factory!!.createPlayer(PlayerInitParams(initData, activity, builtPlayer.container, null, false, {}, { _, _ -> }, {}, {}, null))
        // Stored before load so tearDown can destroy the player even if awaitTracks times out.
        player = created
        created.load(ContentMetadata("v1", "Harbour Lights", "Episode 1", "collection"), true)
        // Waiting here means every test asserts after the player has made its own first choice.
        awaitTracks()
        return created
    }

    /**
     * Its backend field is set only by openWatchPage.
     */
    private val backend = BackendRule()
    private var page: ActivityController<LunaMainActivity>? = null

    /** Opens the watch page on Wi-Fi, as the main screen opens it, signed in and with [language] saved as the user's language. */
    private fun openWatchPage(language: String): UserFeature {
        DashTestMedia.addAacDecoder()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        BackendRule.onWifi(activity, activity.application)
        // The backend stand-in's data, with the watch page's video on English and French audio and
        // German subtitles, its segments served from 127.0.0.1.
        val dir = Files.createTempDirectory("luna-backend").toFile()
        // The default data is copied to a temp directory so the manifest written next never alters
        // the shared data.
        LunaBackendStandIn.DEFAULT_DATA.parentFile.copyRecursively(dir)
        // A BaseURL placed before the Period makes the segment requests resolve against the local
        // media server.
        File(dir, "streams/harbour-lights.mpd").writeText(
            DashTestMedia.tracksManifest("PT4S").replace("<Period", "<BaseURL>${media.url("/vod/")}</BaseURL><Period")
        )
        backend.backend = LunaBackendStandIn(File(dir, "luna-backend-data.json")).start()
        // The API URL is saved before startSession so the session talks to this backend; swapping
        // the two lines would aim it elsewhere.
        LunaSessionStarter.preferences(app).edit().putString(LunaSessionStarter.PREF_API_URL, backend.backend.url).commit()
        backend.startSession()
        val luna = GlobalContext.get().get<LunaSDK>()
        // A pending code is set first so completeWebLogin can finish a sign-in with no browser
        // involved.
        luna.getAuthFeature().apply { pendingCode = "code-1" }.completeWebLogin()
        // Saved before the page opens, so the page's player reads this language when its tracks
        // arrive.
        luna.userFeature().setPreferredLanguage(language).blockingAwait()
        page = Robolectric.buildActivity(LunaMainActivity::class.java, Intent(app, LunaMainActivity::class.java).putExtra(LunaMainActivity.EXTRA_ROUTE, "/watch/harbour-lights")).setup()
        // Task by task until the page's player exists, so its first track choice is not missed.
        val looper = shadowOf(Looper.getMainLooper())
        // nextScheduledTaskTime is Duration.ZERO when nothing is queued, so the loop sleeps 2 ms
        // to let background work post tasks; otherwise it runs exactly one task and checks again.
        val deadline = System.currentTimeMillis() + 20_000
        while (PlayerKoin.getPlayerSession() == null && System.currentTimeMillis() < deadline) {
            if (looper.nextScheduledTaskTime == Duration.ZERO) Thread.sleep(2) else looper.runOneTask()
        }
        // Throws if no session appeared within the 20 s; subscribing right after it appears keeps
        // the first track event.
        PlayerKoin.getPlayerSession()!!.events.allEventsObservable.subscribe {
            pageEvents += it.javaClass.simpleName
            if (it is SelectedAudioTrackChangeEvent) pageAudio += it.selectedAudioTrack?.language
        }
        return luna.userFeature()
    }

    /**
     * Synchronized lists because the subscription writes them while the test thread reads them.
     */
    private val pageAudio: MutableList<String?> = Collections.synchronizedList(mutableListOf())
    private val pageEvents: MutableList<String> = Collections.synchronizedList(mutableListOf())

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
    fun `on the watch page the user's saved language chooses the audio, and a picked track is saved without the video starting again`() {
        // Signed in on a tablet, where a change of the user's profile reloads the video.
        val user = openWatchPage("fr")
        idleUntil { pageAudio.isNotEmpty() }
        // The player's own choice, made from the user's saved language when the tracks arrive.
        assertEquals(pageEvents.toString(), "fr", pageAudio.firstOrNull())
        // Counts the backend's playback requests for video v1; a reload of the video would raise
        // it.
        val loads = { backend.backend.playbackRequests.count { it.contains("\"videoId\":\"v1\"") } }
        val loadsBefore = loads()

        PlayerKoin.getPlayerSession()!!.trackControls.selectAudioTrack("en")
        // Gives a reload up to 3 s to happen; the next line then requires that none did.
        idleUntil(3_000) { loads() > loadsBefore }
        assertEquals(loadsBefore, loads())
        assertEquals("en", pageAudio.lastOrNull())
        // The picked language comes first and the earlier saved one follows it.
        assertEquals(listOf("en", "fr"), user.getPreferredLanguages().blockingGet())
    }

    @Test
    fun `captions the user turns on are played again in the next video of the same player`() {
        val user = profileUser()
        // German captions are saved but switched off, so the first video shows no text track.
        user.updateProfilePreferences("p1", PreferencesUpdate(PreferencesUpdate.Audio("fr"), PreferencesUpdate.Cc("de", "subtitles", false))).blockingAwait()
        val built = play(user)
        assertEquals(null, text())

        built.trackControls.selectTextTrack("de")
        idleUntil { text() == "de" }
        assertEquals("de", text())
        // Cleared so that text() afterwards reflects only the second video's events.
        events.clear()
        built.load(ContentMetadata("v2", "Harbour Lights", "Episode 2", "collection"), true)
        awaitTracks()
        idleUntil { text() == "de" }
        assertEquals("de", text())
        // Turning captions on in the player also saved them as enabled on profile p1.
        assertEquals(true, user.getProfilePreferences("p1").blockingGet().captionsEnabled)
    }

    /**
     * Ready once both audio tracks and at least one text track are listed and an audio track is
     * selected.
     */
    private fun awaitTracks() = idleUntil {
        synchronized(events) {
            events.any { it is AvailableAudioTracksChangeEvent && it.availableAudioTracks.size == 2 } &&
                events.any { it is AvailableTextTracksChangeEvent && it.availableTextTracks.isNotEmpty() } && audio() != null
        }
    }

    /**
     * A profile-enabled user whose current profile is p1, so picks are saved as profile
     * preferences.
     */
    private fun profileUser() = UserFeature(profileConfig = UserFeature.ProfileConfig(isEnabled = true), profileId = "p1")

    @Test
    fun `the user's saved language and captions select the matching tracks, and a picked track is saved for the user`() {
        val user = profileUser()
        user.updateProfilePreferences("p1", PreferencesUpdate(PreferencesUpdate.Audio("fr"), PreferencesUpdate.Cc("de", "subtitles", true))).blockingAwait()

        val built = play(user)
        idleUntil { audio() == "fr" && text() == "de" }
        assertEquals("fr", audio())
        assertEquals("de", text())

        built.trackControls.selectAudioTrack("en")
        built.trackControls.selectTextTrack(null)
        idleUntil { audio() == "en" && text() == null }
        val saved = user.getProfilePreferences("p1").blockingGet()
        // The picked language comes first and the earlier French choice follows it.
        assertEquals(listOf("en", "fr"), saved.audioLanguage)
        assertEquals(false, saved.captionsEnabled)
        // Turning captions off keeps the saved caption language and only clears captionsEnabled.
        assertEquals(listOf("de"), saved.captionsLanguage)
    }

    @Test
    fun `without a profile the preferred language chooses the audio, captions stay off and a caption pick is not kept`() {
        val user = UserFeature()
        user.setPreferredLanguage("fr").blockingAwait()

        val built = play(user)
        idleUntil { audio() == "fr" }
        assertEquals("fr", audio())
        assertEquals(null, text())

        built.trackControls.selectTextTrack("de")
        built.trackControls.selectAudioTrack("en")
        idleUntil { audio() == "en" && text() == "de" }
        assertEquals(listOf("en", "fr"), user.getPreferredLanguages().blockingGet())
        // With no profile the caption pick leaves the profile preferences at their default value.
        assertEquals(com.veltavo.luna.data.models.UserPreferencesData(), user.getProfilePreferences("").blockingGet())
    }

    @Test
    fun `a saved language the video lacks falls back to its first audio track, and captions turned off stay off`() {
        val user = profileUser()
        // The manifest has no Spanish audio, so the first track, English, is selected; captions
        // saved as off stay off.
        user.updateProfilePreferences("p1", PreferencesUpdate(PreferencesUpdate.Audio("es"), PreferencesUpdate.Cc("de", "subtitles", false))).blockingAwait()

        play(user)
        idleUntil { audio() == "en" }
        assertEquals("en", audio())
        assertEquals(null, text())
    }
}
