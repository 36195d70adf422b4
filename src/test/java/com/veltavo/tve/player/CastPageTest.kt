/*
 * Drives the watch page under Robolectric through Google Cast: each test opens the page with a
 * playing video and taps the controls' route button to start a session. It then checks the
 * receiver's remote media client (its load requests, stream position and play state) against the
 * page's player. The local content position reaches the `position` field through a subscription
 * made in openWatchPage, so every wait that reads `position` needs that call first. Teardown ends
 * the cast session, destroys the player session and stops the player's Koin, so no test inherits
 * another's session.
 */
package com.veltavo.tve.player

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.cast.framework.CastContext
import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.tve.BackendRule
import com.veltavo.tve.PlayingDevice
import com.veltavo.tve.WidevineDrm
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.tve.presentation.activities.CastExpandedControllerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Casting the watch page's video with the controls' media-route button, as a user would: the
 * receiver of the Cast stand-in plays it, the page's controls act on it, and the video goes on
 * locally when the session ends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidevineDrm::class])
class CastPageTest {

    /**
     * The backend whose recorded requests (backend.backend) the checks read; openWatchPage starts
     * its session.
     */
    @get:Rule
    val backend = BackendRule()

    @After
    fun tearDown() {
        // CastContext is a shared instance that outlives the test, so the session is ended here
        // with stopCasting set to true; otherwise the next test would start already connected.
        CastContext.getSharedInstance(ApplicationProvider.getApplicationContext()).sessionManager.endCurrentSession(true)
        // The session is destroyed while the player's Koin is still running, since
        // getPlayerSession is read through it; the guard below skips stopKoin when a test has
        // already stopped it.
        PlayerKoin.getPlayerSession()?.destroy()
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    /** Opens the watch page on a device that plays video and lets its video play until [done]. */
    private fun openWatchPage(done: (position: Long) -> Boolean): LunaMainActivity {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The device is set up before the backend session and the activity, so the page's player
        // is created on a device that plays video.
        PlayingDevice.setUp(app)
        backend.startSession()
        val intent = Intent(app, LunaMainActivity::class.java).putExtra(LunaMainActivity.EXTRA_ROUTE, "/watch/harbour-lights")
        // The controller is kept in `page` so tests can drive the activity's lifecycle (pause,
        // stop, start, resume) after it is built.
        val main = Robolectric.buildActivity(LunaMainActivity::class.java, intent).setup().also { page = it }.get()
        // The player session exists only some time after setup, so this waits before subscribing
        // to it.
        BackendRule.idleUntil { PlayerKoin.getPlayerSession() != null }
        // Each progress event overwrites `position` with the content playhead in milliseconds;
        // `done` and the tests' waits read it from here.
        PlayerKoin.getPlayerSession()!!.events.playbackProgressObservable.subscribe { position = it.playheadData.contentPlayheadMs }
        // For example `{ it > 0 }` returns at the first progress event past zero.
        PlayingDevice.playUntil(main) { done(position) }
        return main
    }

    /**
     * Latest content playhead in ms; it stays 0 until the first progress event arrives.
     */
    private var position = 0L
    private lateinit var page: org.robolectric.android.controller.ActivityController<LunaMainActivity>

    /** Clicks the view showing [text], a shown one where there is one (the media-route button acts while the controls are hidden). */
    private fun click(root: View, text: String) = BackendRule.views(root)
        .filter { (it as? TextView)?.text == text || it.contentDescription == text }
        .let { found -> found.firstOrNull { it.isShown } ?: found.first() }.performClick()

    /**
     * The current cast session is looked up again on every read, and `!!` throws while none is
     * connected, so this is only used after the route button has been clicked.
     */
    private val client get() = CastContext.getSharedInstance(ApplicationProvider.getApplicationContext()).sessionManager.currentCastSession!!.remoteMediaClient

    @Test
    fun theVideoOnScreenIsCastTheControlsActOnTheReceiverAndItGoesOnLocallyAfterwards() {
        // Up next loads the show's next episode into the page's player: a load over a loaded item.
        val main = openWatchPage { it > 0 }
        // A stream position of 178,000 ms puts the first episode at its end, which makes up next
        // load v2; the next wait holds once a playback request for v2 reaches the backend.
        PlayerKoin.getPlayerSession()!!.seek(PlaybackPosition.StreamPlaybackPosition(178_000))
        PlayingDevice.playUntil(main) { backend.backend.playbackRequests.any { it.contains("\"videoId\":\"v2\"") } }
        // A content position between 1 s and 100 s shows that the new item is playing from near
        // its start.
        PlayingDevice.playUntil(main) { position in 1000..100_000 }
        // It is cast clear of the episode's ad breaks (to 20 s, and from 80 s): the receiver then plays no ad while the test seeks.
        PlayerKoin.getPlayerSession()!!.seek(PlaybackPosition.ContentPlaybackPosition(30_000))
        // The 31 s lower bound means the 30 s seek has landed and playback has moved on by at
        // least a second.
        PlayingDevice.playUntil(main) { position in 31_000..60_000 }
        val root = main.window.decorView
        // True only for a TextView that is on screen and shows exactly `text`.
        val shown = { text: String -> BackendRule.views(root).any { it.isShown && (it as? TextView)?.text == text } }
        // A pause (as from the headset) brings the controls up: while the video plays they hide after 5 s of
        // real time, and no tap shows them again. It plays on, and the controls are pressed while they are up.
        PlayerKoin.getPlayerSession()!!.pause()
        PlayingDevice.playUntil(main) { shown("Play") }
        PlayerKoin.getPlayerSession()!!.play()

        // The route button's content description while disconnected; click falls back to the
        // hidden button if no shown view matches.
        click(root, "Cast button. Disconnected")
        PlayingDevice.playUntil(main) { client.loadRequests.isNotEmpty() }
        // single() fails unless exactly one load was sent to the receiver.
        val load = client.loadRequests.single()
        assertEquals("v2", load.mediaInfo!!.contentId)
        // The load's start time must lie between 1 s and the local position at this check, so
        // casting picks up near where the page was playing rather than at zero.
        assertTrue("${load.currentTime} vs $position", load.currentTime in 1000..position)

        // The receiver keeps playing, so the wait below uses >= against the value read before the
        // click.
        val beforeSeek = client.approximateStreamPosition
        click(root, "+10s")
        PlayingDevice.playUntil(main) { client.approximateStreamPosition >= beforeSeek + 10_000 }
        click(root, "Pause")
        PlayingDevice.playUntil(main) { client.isPaused }
        click(root, "Play")
        PlayingDevice.playUntil(main) { client.isPlaying }

        // The session ends: the page's player goes on from the receiver's position.
        val remote = client.approximateStreamPosition
        // The same button, now described as connected; clicking it ends the session.
        click(root, "Cast button. Connected")
        // The local player passing the receiver's last read position shows that it resumed from
        // there.
        PlayingDevice.playUntil(main) { position > remote }
    }

    @Test
    fun leavingThePagePausesItsVideoButLeavesTheReceiverPlaying() {
        // The video plays past 1 s before the lifecycle steps begin.
        val main = openWatchPage { it > 1000 }
        val root = main.window.decorView
        // Pausing the activity pauses the video, which shows the Play button; after resume the
        // test plays it again before casting.
        page.pause()
        PlayingDevice.playUntil(main) { BackendRule.views(root).any { it.isShown && (it as? TextView)?.text == "Play" } }
        page.resume()
        click(root, "Play")
        click(root, "Cast button. Disconnected")
        // Waits for both the load and the receiver's playing state, so the checks below start from
        // a playing receiver.
        PlayingDevice.playUntil(main) { client.loadRequests.isNotEmpty() && client.isPlaying }
        // The app goes to the background, then Back leaves the page: the receiver plays on.
        page.pause().stop()
        // Idling the main looper runs the work that pause and stop posted before the receiver's
        // state is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(client.isPlaying)
        page.start().resume()
        // Back leaves the page and the local player session goes away (the wait below); the
        // receiver must still be playing after that.
        main.onBackPressed()
        PlayingDevice.playUntil(main) { PlayerKoin.getPlayerSession() == null }
        assertTrue(client.isPlaying)
    }

    @Test
    fun theCastNotificationOpensTheExpandedControlsWhoseButtonsSeekTheReceiver() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val main = openWatchPage { it > 1000 }
        click(main.window.decorView, "Cast button. Disconnected")
        PlayingDevice.playUntil(main) { client.loadRequests.isNotEmpty() }

        // The framework's media notification opens the expanded controls the cast options name.
        val notification = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
        notification.contentIntent.send()
        // Robolectric records the activity start that the pending intent made; its intent is used
        // to build the expanded controls.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(CastExpandedControllerActivity::class.java.name, opened.component!!.className)
        val expanded = Robolectric.buildActivity(CastExpandedControllerActivity::class.java, opened).setup().get()
        val start = client.approximateStreamPosition
        click(expanded.window.decorView, "Forward 10 seconds")
        // Exact equality means the receiver's position must move by exactly 10,000 ms between the
        // two reads.
        assertEquals(start + 10_000, client.approximateStreamPosition)
    }
}
