/*
 * Builds the player's overlay list. It takes the overlays from the shared overlay factory and adds
 * a cast overlay and a partner-logo overlay after them. The two extra factories are created anew
 * on every call, using the player container's context.
 */
package com.veltavo.tve.provider

import android.content.Context
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.overlay.cast.CastOverlayFactory
import com.veltavo.tve.player.OverlayProvider
import com.veltavo.tve.player.PlayerOverlayFactory
import com.veltavo.tve.player.model.PlayerInitParams
import com.veltavo.tve.player.overlay.PartnerLogoOverlayFactory

class PlayerOverlayProvider(private val commonOverlayProvider: PlayerOverlayFactory) : OverlayProvider {
    override fun createOverlays(
        params: PlayerInitParams,
    ): List<OverlayFactory> {
        // The resulting order is the common overlays, then cast, then partner logo.
        return commonOverlayProvider.getOverlays(params) +
            createCastOverlay(
                params.playerContainer.context,
            ) +
            createTveOverlay(
                params.playerContainer.context,
            )
    }

    private fun createCastOverlay(context: Context): CastOverlayFactory {
        return CastOverlayFactory(context, null)
    }

    private fun createTveOverlay(context: Context): PartnerLogoOverlayFactory {
        return PartnerLogoOverlayFactory(context)
    }
}
