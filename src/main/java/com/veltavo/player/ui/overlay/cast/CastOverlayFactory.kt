/*
 * Builds a CastOverlay on each createOverlay call: it picks a config, creates a new view model
 * wired to the player events, playback callbacks and event mapper, then hands both to the overlay,
 * which binds the view model to its view.
 */
package com.veltavo.player.ui.overlay.cast

import android.content.Context
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener

/**
 * The factory responsible for creating [CastOverlay] instances.
 */
class CastOverlayFactory(
        private val context: Context,
        private val castOverlayConfig: CastOverlayConfig?
) : OverlayFactory {

    override fun createOverlay(
            events: PlayerEventObservables,
            overlayDispatcher: OverlayEventMapper,
            playerCallbacks: PlaybackCallbacks,
            containerControlCallbacks: ContainerControlCallbacks,
            messageDispatcher: OverlayMessageListener,

    ): Overlay {
        // With no config supplied, the default from CastOverlayDefaults is used, so an overlay is
        // always created.
        val config = castOverlayConfig ?: CastOverlayDefaults.defaultConfig()
        // The view model subscribes to cast events as soon as it is built, so each call starts a
        // new subscription that lasts until the overlay's release disposes it.
        val overlayViewModel = CastOverlayViewModel(
                id = config.id,
                playerEvents = events,
                playerCallbacks = playerCallbacks,
                overlayDispatcher = overlayDispatcher
        )
        return CastOverlay(context, config, overlayViewModel)
    }
}
