/*
 * Builds the metadata overlay from three parts: a config, a view model subscribed to the player's
 * events, and an overlay that creates its view through a lambda. Each call returns a new overlay
 * with its own view model and subscriptions.
 */
package com.veltavo.tve.player.overlay

import android.content.Context
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.tve.player.overlay.view.PlayerMetaDataOverlayView
import com.veltavo.tve.ui.components.presenters.MetaDataRepository

class PlayerMetaDataOverlayFactory(
    private val context: Context,
    private val metaDataRepository: MetaDataRepository,
) : OverlayFactory {

    override fun createOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener
    ): Overlay {

        // The id becomes the overlay id and 16 becomes its priority, separate from the policy's
        // own priority of 190.
        val playerMetaDataConfig = PlayerMetaDataConfig(
            "player_metadata",
            16,
            MetaDataOverlayPolicy()
        )

        // Uses the same id as the config, so the view model's visibility requests name this
        // overlay.
        val playerMetaDataViewModel = PlayerMetaDataViewModel(
            "player_metadata",
            playerEvents,
            playerCallbacks,
            metaDataRepository
        )

        // The lambda runs at construction and on every orientation rebuild, each time with a new
        // lifecycle owner.
        return PlayerMetaDataOverlay(
            playerMetaDataConfig,
            playerCallbacks,
            { PlayerMetaDataOverlayView(context, null, 0, StartStopLifecycleOwner()) },
            playerMetaDataViewModel
        )
    }
}
