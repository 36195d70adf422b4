/*
 * Creates a new GooglePalPlugin for each player and passes the same measurement interactor to
 * every plugin it builds.
 */
package com.veltavo.adtech.sdk.googlepal

import com.veltavo.adtech.googlepal.measurement.services.GooglePalMeasurementInteractor
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory

class GooglePalPluginFactory(
    private val googlePalMeasurementInteractor: GooglePalMeasurementInteractor
) : PlayerPluginFactory {
    /**
     * Each call starts a new PAL session coroutine at once, because GooglePalPlugin launches it in
     * its initializer.
     */
    override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin =
        GooglePalPlugin(playerEvents, overlayEvents, googlePalMeasurementInteractor)
}
