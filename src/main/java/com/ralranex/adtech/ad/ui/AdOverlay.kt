/*
 * Plugs the ad UI into the player's overlay factory: each createOverlay call builds a fresh
 * AdUiOverlay from the stored context plus that player's event stream, event mapper and playback
 * callbacks.
 */
package com.ralranex.adtech.ad.ui

import android.content.Context
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener

/**
 * The one Context is shared by every overlay this factory creates.
 */
class AdOverlay(private val context: Context) : OverlayFactory {

    /** Each player gets its own ad UI overlay over its events. */
    override fun createOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener,
    ): Overlay = AdUiOverlay(context, playerEvents, overlayDispatcher, playerCallbacks)
}
