/*
 * Creates ticket stub overlays for the player from a fixed config, context, network client and
 * optional event visitor that the factory holds.
 */
package com.veltavo.adtech.sdk.ticketstub

import android.content.Context
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener

class TicketStubOverlayFactory(
    private val overlayConfig: TicketStubOverlayConfig,
    private val context: Context,
    private val apiFactory: NetworkClient,
    private val eventStreamsCallbacks: EventVisitor?
) : OverlayFactory {

    /**
     * Each call builds a fresh TicketStubOverlay, so every overlay gets its own view, view model,
     * interactor and coroutine scope from the overlay's defaults. Overlays made by the same
     * factory share the config, context, network client and visitor. The event observables and
     * playback callbacks are handed on as the overlay's player events and overlay callbacks.
     */
    override fun createOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener
    ): Overlay {
        return TicketStubOverlay(
            overlayConfig = overlayConfig,
            context = context,
            playerEvents = playerEvents,
            playerOverlayCallbacks = playerCallbacks,
            eventStreamsCallbacks = eventStreamsCallbacks,
            apiFactory = apiFactory
        )
    }
}
