package com.veltavo.adtech.sdk.openmeasurement

import android.content.Context
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.sdk.openmeasurement.adapter.OpenMeasurementAdapter
import com.veltavo.adtech.sdk.openmeasurement.plugin.CapabilityChecker
import com.veltavo.adtech.sdk.openmeasurement.plugin.OpenMeasurementPlugin
import com.veltavo.adtech.sdk.openmeasurement.repository.OpenMeasurementRepositoryImpl
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import io.reactivex.t

/**
 * Factory for creating the open measurement plugin [OpenMeasurementPlugin]
 */
class OpenMeasurementPluginFactory(
    private val context: Context,
    networkService: NetworkModule,
    useSandboxEndpoint: Boolean,
    private val sessionObservable: t<SessionMetadata>,
    private val userTrackingUseCase: CapabilityChecker
) : PlayerPluginFactory {

    /**
     * One adapter and repository are built per factory and shared by every plugin it creates.
     */
    private val adapter: OpenMeasurementAdapter
    init {
        // The repository reuses the network module's client instead of creating its own.
        val repository = OpenMeasurementRepositoryImpl(networkService.client)
        adapter = OpenMeasurementAdapter(context, repository, useSandboxEndpoint)
    }

    /**
     * Creates the plugin instance
     * @param playerEvents: the observables that can be subscribed to in order to receive player events
     * @return the [PlayerPlugin] instance
     */
    override fun createPlugin(
        playerEvents: PlayerEventObservables,
        overlayEvents: OverlayEventsProvider
    ): PlayerPlugin =
        OpenMeasurementPlugin(
            context = context,
            adapter = adapter,
            playerEventObservables = playerEvents,
            overlayEventsProvider = overlayEvents,
            sessions = sessionObservable,
            userTracking = userTrackingUseCase
        )
}
