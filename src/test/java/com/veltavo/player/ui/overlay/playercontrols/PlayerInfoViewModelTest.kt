package com.veltavo.player.ui.overlay.playercontrols

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.EmptyPlaybackInfoResolver
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.core.PlayerBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The controls' metadata view model, created from the events a player built by ui.core.PlayerBuilder
 * hands its overlay creators, as the player controls overlay factory creates it.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerInfoViewModelTest {

    /**
     * A real, fully set-up activity is needed because the player and the overlay views are built
     * on its context.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * The container is set as the activity's content, so the player's views sit in a live window.
     */
    private val container = FrameLayout(activity).also(activity::setContentView)
    /**
     * viewModel and callbacks are only set inside createOverlay. They are used only after
     * createPlayer has called the creator.
     */
    private lateinit var viewModel: PlayerInfoViewModel
    private lateinit var callbacks: PlaybackCallbacks
    private var player: Player? = null

    /**
     * This factory stands in for the player controls overlay factory. It keeps what the player
     * passes in and returns a minimal overlay around the view model.
     */
    private val creator = object : OverlayFactory {
        override fun createOverlay(
            playerEvents: PlayerEventObservables,
            overlayDispatcher: OverlayEventMapper,
            playerCallbacks: PlaybackCallbacks,
            containerControlCallbacks: ContainerControlCallbacks,
            messageDispatcher: OverlayMessageListener
        ): Overlay {
            // The view model is given the same id as the overlay below, so visibility requests for
            // "player_controls" concern it.
            viewModel = PlayerInfoViewModel("player_controls", playerEvents)
            callbacks = playerCallbacks
            return object : Overlay {
                override val view: ViewGroup = FrameLayout(activity)
                override val id = "player_controls"
                /**
                 * These rules prohibit the METADATA playback API while the overlay is visible.
                 * That is what the isLoading checks below depend on.
                 */
                override val playbackState = OverlayVisibilityRules(prohibitedPlaybackApis = setOf(PlaybackApi.METADATA))
                override val priority = playbackState.priority
                /**
                 * When the player releases the overlay, the view model is released with it.
                 */
                override fun release() = viewModel.release()
            }
        }
    }

    @After
    fun tearDown() {
        // If destroy throws, the error is swallowed so that Koin is still stopped for the next
        // test.
        player?.let { runCatching { it.destroy() } }
        // Koin is stopped only if it is still running, since destroy may already have stopped it.
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    /**
     * Runs the main looper for 100 ms of Robolectric time. This lets posted event deliveries reach
     * the view model's values.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun `title and subtitle follow the loaded content and metadata hides while an overlay prohibits it`() {
        // createPlayer calls the creator, which sets viewModel and callbacks for the rest of the
        // test.
        player = PlayerBuilder(activity)
            .setPlaybackInfoResolver(EmptyPlaybackInfoResolver())
            .setOverlayCreators(listOf(creator))
            .createPlayer(container)

        // The title and subtitle come from the ContentMetadata fields in this order. isLoading is
        // true after a load while nothing prohibits metadata.
        player!!.load(ContentMetadata("content-1", "Title", "Subtitle", "collection"), false)
        idle()
        assertEquals("Title", viewModel.title.value)
        assertEquals("Subtitle", viewModel.subtitle.value)
        assertEquals(true, viewModel.isLoading.value)

        // Showing this overlay, whose rules prohibit METADATA, turns isLoading false. Hiding it
        // turns isLoading back to true.
        callbacks.requestOverlayVisibility("player_controls", true)
        idle()
        assertEquals(false, viewModel.isLoading.value)
        callbacks.requestOverlayVisibility("player_controls", false)
        idle()
        assertEquals(true, viewModel.isLoading.value)

        // Once released, later content no longer reaches the controls.
        viewModel.release()
        // The title stays "Title" rather than "Other", so the released view model has dropped its
        // subscription to the player's content events.
        player!!.load(ContentMetadata("content-2", "Other", "Other subtitle", "collection"), false)
        idle()
        assertEquals("Title", viewModel.title.value)
    }
}
