/*
 * Builds the partner logo overlay for the player's overlay system. Each createOverlay call makes a
 * new view model subscribed to the given player events, and a new overlay whose view is bound to
 * that view model.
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

class PartnerLogoOverlayFactory(
    private val context: Context,
) : OverlayFactory {
    /**
     * Only playerEvents and playerCallbacks are used; the dispatchers and container callbacks are
     * ignored.
     */
    override fun createOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener
    ): Overlay {
        // The config and the view model get the same "partner_logo" id, so the view model's
        // visibility requests name this overlay. Priority 3 becomes the overlay's z-order.
        return PartnerLogoOverlay(
            context,
            PartnerLogoConfig("partner_logo", zOrderIndex = 3, policy = PartnerLogoPolicy()),
            PartnerLogoOverlayViewModel("partner_logo", playerEvents, playerCallbacks)
        )
    }
}
