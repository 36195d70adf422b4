/*
 * Builds the up-next overlay for the player. createOverlay uses the given config, or the default
 * one when none was passed. From that config's id, timeouts and callbacks, together with the
 * player's events, playback callbacks and overlay event mapper, it builds a new view model. It
 * then wraps that view model in an UpNextOverlay whose views come from a lambda.
 */
package com.veltavo.player.ui.overlay.upnext

import android.content.Context
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.playnext.NextContentProvider
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner

class UpNextOverlayFactory(private val context: Context,
                           private val upNextOverlayConfig: UpNextOverlayConfig?,
                           private val upNextContentMetadataFetcher: NextContentProvider) : OverlayFactory {

    override fun createOverlay(events: PlayerEventObservables,
                               overlayDispatcher: OverlayEventMapper,
                               playerCallbacks: PlaybackCallbacks,
                               containerControlCallbacks: ContainerControlCallbacks,
                               messageDispatcher: OverlayMessageListener): Overlay {

        // With no config given, every overlay from this factory uses the default config's id,
        // policy, timeouts and callbacks.
        val overlayConfig = upNextOverlayConfig ?: DefaultUpNextConfigProvider.defaultConfig()
        // Each call builds its own view model, so overlays from separate calls keep separate
        // content tracking and subscriptions.
        val viewModel = UpNextViewModel(overlayConfig.id,
                events,
                playerCallbacks,
                overlayDispatcher,
                upNextContentMetadataFetcher,
                overlayConfig.endCardTimeoutOverrideMs,
                overlayConfig.upNextOffsetToEndOverrideMs,
                overlayConfig.skipToNextCallback,
                overlayConfig.endCardCloseCallback,
                overlayConfig.endCardTimeoutCallback)

        // This lambda runs for the first view and again each time the overlay rebuilds it, so
        // every view gets a new StartStopLifecycleOwner.
        return UpNextOverlay(overlayConfig, playerCallbacks, viewModel) {
            UpNextView(context, viewLifecycleOwner = StartStopLifecycleOwner())
        }
    }
}
