/*
 * Assembles a server-side ad overlay for a player: resolves the configuration, builds a custom-tab
 * URL opener and a time formatter from it, creates the view model from the player's event and
 * callback objects, and wraps everything in a ServerSideAdOverlay. The overlay receives a factory
 * lambda instead of a view so it can build further views later.
 */
package com.veltavo.player.ui.overlay.serversidead

import android.app.Activity
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.player.ui.common.util.TimeFormatter
import com.veltavo.player.ui.overlay.serversidead.urlopener.CustomTabUrlOpener
import com.veltavo.player.ui.overlay.serversidead.urlopener.UrlOpenerConfig
import java.util.Formatter
import java.util.Locale

internal class ServerSideAdFactory(
    private val activity: Activity,
    private val serverSideAdOverlayConfig: ServerSideAdOverlayConfig?,
) : OverlayFactory {

    /**
     * One buffer and Formatter per factory, shared by the TimeFormatter of every overlay this
     * factory creates.
     */
    private val descriptionBuilder = StringBuilder()
    private val formatter = Formatter(descriptionBuilder, Locale.getDefault())

    override fun createOverlay(
        events: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener
    ): Overlay {
        // A null config falls back to the default, id server_side_ad_overlay and z-order 10.
        val config = serverSideAdOverlayConfig ?: getDefaultConfig()

        val externalPageConfig = UrlOpenerConfig(
            toolbarColor = config.externalPageToolbarColor,
            navigationBarColor = config.externalPageNavigationBarColor,
            showTitle = config.externalPageShowTitle,
            showShareMenuItem = config.externalPageShowShareMenu
        )
        val urlOpener = CustomTabUrlOpener.create(externalPageConfig)

        val timeFormatter = TimeFormatter(
            stringBuilder = descriptionBuilder,
            formatter = formatter
        )
        val viewModel = ServerSideAdOverlayViewModelImpl(
            id = config.id,
            playerEvents = events,
            playerCallbacks = playerCallbacks,
            containerControlCallbacks = containerControlCallbacks,
            overlayDispatcher = overlayDispatcher,
            serverSideAdOverlayConfig = config,
            timeFormatter = timeFormatter,
            urlOpener = urlOpener
        )
        // Each viewFactory call builds a new view with its own StartStopLifecycleOwner, so views
        // swapped in later do not share lifecycle state.
        return ServerSideAdOverlay(
            overlayConfig = config,
            playerCallbacks = playerCallbacks,
            viewModel = viewModel,
            viewFactory = {
                ServerSideAdOverlayView(
                    activity = activity,
                    viewLifecycleOwner = StartStopLifecycleOwner()
                )
            }
        )
    }
}
