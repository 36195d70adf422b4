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
import io.reactivex.Observable

/**
 * Factory for creating the open measurement plugin [OpenMeasurementPlugin]
 */
class OpenMeasurementPluginFactory(
    private val context: Context,
    networkService: NetworkModule,
    useSandboxEndpoint: Boolean,
    private val sessionObservable: Observable<SessionMetadata>,
    private val userTrackingUseCase: CapabilityChecker,
    scriptUrl: String? = null,
) : PlayerPluginFactory {

    /**
     * One adapter and repository are built per factory and shared by every plugin it creates. The
     * OM SDK script is fetched from [scriptUrl] when it is set, else from the endpoint
     * [useSandboxEndpoint] picks.
     */
    private val adapter: OpenMeasurementAdapter
    init {
        // The repository reuses the network module's client instead of creating its own.
        val repository = OpenMeasurementRepositoryImpl(networkService.client)
        adapter = OpenMeasurementAdapter(context, repository, useSandboxEndpoint, scriptUrl = scriptUrl)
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
            openMeasurementAdapter = adapter,
            playerEvents = playerEvents,
            overlayEvents = overlayEvents,
            sessionObservable = sessionObservable,
            userTrackingUseCase = userTrackingUseCase
        )
}
