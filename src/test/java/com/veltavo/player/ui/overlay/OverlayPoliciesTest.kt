/*
 * Joins the overlays' policies to a real player built by PlayerBuilder with an empty resolver,
 * using stub overlays that each carry a given policy. Each stub registers its view by id and
 * records, from the UI event stream, every set of withheld playback commands the player publishes.
 * show asks for an overlay through the captured PlaybackCallbacks and reports which stub views are
 * then attached and visible. The tests run a sequence of show and hide requests and check both
 * results after each step.
 */
package com.veltavo.player.ui.overlay

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.veltavo.adtech.sdk.brightline.createConfig as createBrightLineConfig
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.EmptyPlaybackInfoResolver
import com.veltavo.player.overlay.trackselection.getDefaultConfig
import com.veltavo.player.skipsection.overlay.SkipSectionOverlayConfig
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.events.ProhibitedPlaybackApisChangeEvent
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.OverlayPolicy
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.core.PlayerBuilder
import com.veltavo.player.ui.overlay.playercontrols.PlayerControlsOverlayConfig
import com.veltavo.player.ui.overlay.serversidead.ServerSideOverlayPolicy
import com.veltavo.player.ui.overlay.upnext.UpNextOverlayPolicy
import com.veltavo.player.ui.common.PlaybackApi.METADATA
import com.veltavo.player.ui.common.PlaybackApi.PAUSE
import com.veltavo.player.ui.common.PlaybackApi.PLAY
import com.veltavo.player.ui.common.PlaybackApi.SEEK
import com.veltavo.player.ui.common.PlaybackApi.SKIP
import com.veltavo.player.ui.common.PlaybackApi.STOP
import com.veltavo.player.ui.common.PlaybackApi.TRACK_SELECTION
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The overlays' default policies, joined to a player built by ui.core.PlayerBuilder: which overlays
 * may show together and which player commands each withholds while shown.
 */
@RunWith(RobolectricTestRunner::class)
class OverlayPoliciesTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val container = FrameLayout(activity).also(activity::setContentView)
    /**
     * Overwritten by each createOverlay call, so it ends up holding the last-created overlay's
     * callbacks; requests for every id go through it.
     */
    private lateinit var callbacks: PlaybackCallbacks
    /**
     * Every overlay subscribes, so one change may be appended several times; last() is still the
     * set in force after the latest change.
     */
    private val prohibited = mutableListOf<Set<PlaybackApi>>()
    private var player: Player? = null
    /**
     * Insertion-ordered, so the lists show overlays in the order createOverlay ran, not the order
     * they were shown.
     */
    private val views = linkedMapOf<String, ViewGroup>()

    private fun creator(overlayId: String, policy: OverlayPolicy) = object : OverlayFactory {
        override fun createOverlay(
            playerEvents: PlayerEventObservables,
            overlayDispatcher: OverlayEventMapper,
            playerCallbacks: PlaybackCallbacks,
            containerControlCallbacks: ContainerControlCallbacks,
            messageDispatcher: OverlayMessageListener
        ): Overlay {
            callbacks = playerCallbacks
            playerEvents.uiEventObservable.ofType(ProhibitedPlaybackApisChangeEvent::class.java)
                .subscribe { prohibited += it.prohibitedPlaybackApis }
            return object : Overlay {
                /**
                 * The view is registered when the overlay is created, so hidden overlays are in
                 * the map too; show filters them out.
                 */
                override val view: ViewGroup = FrameLayout(activity).also { views[overlayId] = it }
                override val id = overlayId
                /**
                 * The priority below is taken from the same policy, so the overlay and its policy
                 * always agree on rank.
                 */
                override val playbackState = policy
                override val priority = policy.priority
                override fun release() = Unit
            }
        }
    }

    @After
    fun tearDown() {
        player?.let { runCatching { it.destroy() } }
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    /** Asks for [id] to be shown or hidden; gives whether it is shown and the overlays then on screen. */
    private fun show(id: String, visible: Boolean = true): Pair<Boolean, List<String>> {
        // The result tells whether the overlay ended up visible; a hide request gives false, as
        // the step that hides the ad overlay shows.
        val result = callbacks.requestOverlayVisibility(id, visible)
        // Idling the main looper for 50 ms lets the container attach, detach or re-show views
        // before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // A view counts only when it has a parent and is VISIBLE, so views of hidden overlays are
        // left out.
        return result.visible to views.filterValues { it.parent != null && it.visibility == View.VISIBLE }.keys.toList()
    }

    /**
     * Uses the shipped default configs and policies, so a change in any of them shows up in these
     * co-visibility lists or withheld sets.
     */
    @Test
    fun `default policies decide co-visibility and withheld commands`() {
        val controls = PlayerControlsOverlayConfig(backButtonClickListener = {})
        val skip = SkipSectionOverlayConfig()
        val tracks = getDefaultConfig()
        val brightLine = createBrightLineConfig()
        player = PlayerBuilder(activity)
            .setPlaybackInfoResolver(EmptyPlaybackInfoResolver())
            .setOverlayCreators(listOf(
                creator(controls.id, controls.policy),
                creator(skip.id, skip.policy),
                creator(tracks.id, tracks.policy),
                creator("player_next", UpNextOverlayPolicy()),
                creator("server_side_ad_overlay", ServerSideOverlayPolicy()),
                creator(brightLine.id, brightLine.policy)
            ))
            .createPlayer(container)

        val c = controls.id
        assertEquals(true to listOf(c), show(c))
        // Skip section and controls list each other.
        assertEquals(true to listOf(c, skip.id), show(skip.id))
        // Up next does not list the skip section, so that one goes; up next withholds playback commands.
        assertEquals(true to listOf(c, "player_next"), show("player_next"))
        // This is up next's own set: play, pause, skip, seek, track selection and stop.
        assertEquals(setOf(PLAY, PAUSE, SKIP, SEEK, TRACK_SELECTION, STOP), prohibited.last())
        // Track selection outranks up next, which does not list it: up next goes and its withholding ends.
        assertEquals(true to listOf(c, tracks.id), show(tracks.id))
        // The track selection policy withholds nothing, so once up next leaves the published set
        // is empty.
        assertEquals(emptySet<PlaybackApi>(), prohibited.last())
        // The server-side ad overlay shows over controls and track selection and withholds skip, seek, stop, metadata.
        assertEquals(true to listOf(c, tracks.id, "server_side_ad_overlay"), show("server_side_ad_overlay"))
        assertEquals(setOf(SKIP, SEEK, STOP, METADATA), prohibited.last())
        assertEquals(false to listOf(c, tracks.id), show("server_side_ad_overlay", visible = false))
        assertEquals(emptySet<PlaybackApi>(), prohibited.last())
        // Over the server-side ad overlay, a BrightLine overlay withholds its commands on top of the ad's.
        show(tracks.id, visible = false)
        show("server_side_ad_overlay")
        assertEquals(true to listOf(c, "server_side_ad_overlay", brightLine.id), show(brightLine.id))
        // The published set is the union of both shown overlays' sets: the ad's skip, seek, stop
        // and metadata plus the last overlay's, leaving only play and pause allowed.
        assertEquals(PlaybackApi.values().toSet() - setOf(PLAY, PAUSE), prohibited.last())
    }

    /**
     * Hand-made policies: "*" in canBeVisibleWith lets "any" stay beside whatever else is shown.
     */
    @Test
    fun `an overlay shown with any other keeps its withheld commands when a higher one hides a third`() {
        fun policy(allowed: Set<String>, withheld: Set<PlaybackApi>, rank: Int) = object : OverlayPolicy {
            override val canBeVisibleWith = allowed
            override val prohibitedPlaybackApis = withheld
            override val priority = rank
        }
        player = PlayerBuilder(activity)
            .setPlaybackInfoResolver(EmptyPlaybackInfoResolver())
            .setOverlayCreators(listOf(
                creator("any", policy(setOf("*"), setOf(SEEK), 10)),
                creator("low", policy(emptySet(), setOf(STOP), 1)),
                creator("new", policy(setOf("any"), setOf(PAUSE), 5))
            ))
            .createPlayer(container)

        show("low")
        show("any")
        // "new" outranks "low", which goes; "any" stays, and so does the seek it withholds.
        assertEquals(true to listOf("any", "new"), show("new"))
        // Worked through: STOP left with "low"; "any" keeps SEEK and "new" adds PAUSE, giving
        // {SEEK, PAUSE}.
        assertEquals(setOf(SEEK, PAUSE), prohibited.last())
    }
}
