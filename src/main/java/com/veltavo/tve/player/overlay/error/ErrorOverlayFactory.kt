/*
 * Builds the player's error overlay. It takes the config given to the constructor, or a default
 * one when that is null. It then creates a view model wired to the player's event stream, playback
 * callbacks and event mapper. Both the config and the view model go into ErrorOverlay.
 */
package com.veltavo.tve.player.overlay.error

import android.content.Context
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener

class ErrorOverlayFactory(
    private val context: Context,
    private val mvpdAuthCallback: () -> Unit,
    private val atvePlayerErrorOverlayConfig: ErrorOverlayConfig?
) : OverlayFactory {
    override fun createOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener
    ): Overlay {
        // A null constructor config falls back to the default on every call, so each overlay gets
        // a new default config.
        val overlayConfig = atvePlayerErrorOverlayConfig ?: createDefaultConfig()

        // The view model always gets the fixed id "atve_error_overlay", even when the supplied
        // config has a different id. Its visibility and stop requests use that fixed id.
        return ErrorOverlay(
            context = context,
            overlayConfig = overlayConfig,
            playerErrorOverlayViewModel = PlayerErrorOverlayViewModel(
                id = "atve_error_overlay",
                eventConsumer = playerEvents,
                playerOverlayCallbacks = playerCallbacks,
                overlayDispatcher = overlayDispatcher,
                overlayConfig = overlayConfig,
                mvpdAuthCallback = mvpdAuthCallback
            )
        )
    }

    /**
     * The default uses z-order 21 and leaves shouldRetry false, so a 39999 error shows no retry
     * button.
     */
    fun createDefaultConfig(): ErrorOverlayConfig {
        val defaultConfig = ErrorOverlayConfig(
            id = "atve_error_overlay",
            zOrderIndex = 21,
            policy = ErrorOverlayContent()
        )
        return defaultConfig
    }
}
