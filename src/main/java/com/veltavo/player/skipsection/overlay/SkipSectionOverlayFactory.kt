/*
 * Builds the skip-section overlay from player events and callbacks, wiring a SkipSectionOverlay
 * view model to a SkipSectionOverlayView2 through SkipSectionOverlay2. A null config falls back to
 * SkipSectionOverlayConfig defaults, so the overlay, the view and the view model all get the same
 * id.
 */
package com.veltavo.player.skipsection.overlay

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.player.utils.ResourcesWrapper

class SkipSectionOverlayFactory(
    private val context: Context,
    private val overlayConfig: SkipSectionOverlayConfig?
) : OverlayFactory {
    override fun createOverlay(
        events: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener
    ): Overlay {
        // One wrapper serves both the view and the timeout lookup below.
        val resources = ResourcesWrapper(context)
        val config = overlayConfig ?: SkipSectionOverlayConfig()
        return SkipSectionOverlay2(
            overlayConfig = config,
            viewFactory = {
                SkipSectionOverlayView2(
                    context = context,
                    id = (overlayConfig ?: SkipSectionOverlayConfig()).id,
                    messageDispatcher = messageDispatcher,
                    resourcesWrapper = resources,
                    viewLifecycleOwner = StartStopLifecycleOwner()
                )
            },
            viewModel = SkipSectionOverlay(
                playerEvent = events,
                playerCallbacks = playerCallbacks,
                overlayDispatcher = overlayDispatcher,
                id = (overlayConfig ?: SkipSectionOverlayConfig()).id,
                handler = Handler(Looper.getMainLooper()),
                skipSectionTimeoutInSec = resources.getIntegerResource(SkipSectionOverlayResources.timeoutResId)
            )
        )
    }
}
