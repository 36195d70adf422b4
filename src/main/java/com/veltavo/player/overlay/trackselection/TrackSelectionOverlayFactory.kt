/*
 * Builds a TrackSelectionOverlay: it wraps the context's resources, uses the supplied config or
 * the defaults, and creates a presenter wired to player events, playback callbacks and the overlay
 * event mapper. The overlay receives a view factory rather than a view, so that it can build a new
 * view each time it recreates one.
 */
package com.veltavo.player.overlay.trackselection

import android.content.Context
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.overlay.trackselection.ui.TrackSelectionView
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.player.utils.ResourcesWrapper

class TrackSelectionOverlayFactory(
    private val context: Context,
    private val overlayConfig: TrackSelectionOverlayConfig?
) : OverlayFactory {
    override fun createOverlay(
        events: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener
    ): Overlay {
        val resources = ResourcesWrapper(context)

        val config = overlayConfig ?: getDefaultConfig()
        // Each call yields a new TrackSelectionView with its own StartStopLifecycleOwner, so
        // recreated views do not share a lifecycle.
        val factory = {
            TrackSelectionView(
                context = context,
                resourcesWrapper = resources,
                viewLifecycleOwner = StartStopLifecycleOwner()
            )
        }

        // Gives the same result as config.id: with no supplied config, both fall back to
        // DEFAULT_ID, which is the default config's id.
        val id = overlayConfig?.id ?: DEFAULT_ID
        val viewModel = TrackSelectionPresenter(
            events,
            playerCallbacks,
            overlayDispatcher,
            id,
            resources
        )
        return TrackSelectionOverlay(
            overlayConfig = config,
            playerCallbacks = playerCallbacks,
            viewFactory = factory,
            trackSelectionOverlayViewModel = viewModel
        )
    }
}
