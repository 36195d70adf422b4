/*
 * Runs one Google PAL measurement session for each player. At construction it builds the events
 * source on a coroutine scope the plugin owns and hands it to the interactor. When that collection
 * finishes, the scope is cancelled.
 */
package com.veltavo.adtech.sdk.googlepal

import com.veltavo.adtech.googlepal.measurement.services.GooglePalMeasurementInteractor
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

internal class GooglePalPlugin(
    playerEvents: PlayerEventObservables,
    overlayEvents: OverlayEventsProvider,
    googlePalMeasurementInteractor: GooglePalMeasurementInteractor
) : PlayerPlugin {
    override val pluginName: String = "GooglePal"

    /**
     * Both eagerly shared flows in GooglePalEventsPlugin live in this Dispatchers.Default scope,
     * so cancelling it stops them.
     */
    private val pluginScope = CoroutineScope(Dispatchers.Default)

    init {
        val eventsPlugin = GooglePalEventsPlugin(playerEvents, overlayEvents, pluginScope)
        pluginScope
            .launch {
                Timber.d("Started Google PAL session. Listening for Google PAL events.")
                googlePalMeasurementInteractor.collectEvents(eventsPlugin)
            }
            .invokeOnCompletion {
                Timber.d("Google PAL session complete.")
                // invokeOnCompletion fires whether collectEvents returns, throws or is cancelled,
                // so the shared flows are stopped in every case.
                pluginScope.cancel()
            }
    }
}
