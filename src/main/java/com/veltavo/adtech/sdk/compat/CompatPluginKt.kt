package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.adskip.AdSkipController
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.coordinator.CoordinatorConfig
import com.veltavo.adtech.core.coordinator.CoordinatorFactory
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.sdk.compat.rangesignaling.RangeSignalProvider
import com.veltavo.adtech.sdk.compat.readysignaling.ReadySignalingProvider
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.legacy.adtech.AdTechPluginCreator
import io.reactivex.Observable

/**
 * Creates the compat Ad Tech plugin factory.
 */
internal fun createCompatPlugin(
    /**
     * The configuration of the device for which the plugin is being created.
     */
    config: DeviceConfig,

    /**
     * The session metadata observable.
     */
    sessionObservable: Observable<SessionMetadata>,

    /**
     * List of factories to create the [ModuleSource] modules.
     */
    adModuleFactories: List<ModuleSource.ModuleFactory>,

    /**
     * Exposes the player view width and height to the rest of the SDK.
     */
    compatPlayerViewSizeProvider: CompatPlayerViewSizeProvider,

    eventLogger: EventLogger?
): PlayerPluginFactory {

    // Create the range signalling source.
    fun rangeSignalingModule(coordinatorApi: CoordinatorApi): ModuleSource<Any> {
        return RangeSignalProvider(coordinatorApi)
    }

    // Create the ready signaling source.
    fun readySignalingModule(coordinatorApi: CoordinatorApi): ModuleSource<Any> {
        return ReadySignalingProvider(coordinatorApi)
    }

    // The first and third values are 250 ms and 4000 ms. The middle one is the per-device startup
    // timeout, which is currently 0 ms for every platform.
    val configOverride = CoordinatorConfig(
        Duration(250L),
        deviceTimeout(config.deviceType),
        Duration(4000L),
    )

    // Append the built-in modules to the provided module factories
    val moduleFactory = adModuleFactories + listOf(
        ModuleSource.ModuleFactory { coordinatorApi -> rangeSignalingModule(coordinatorApi) },
        ModuleSource.ModuleFactory { coordinatorApi -> readySignalingModule(coordinatorApi) },
        AdSkipController.Factory(false)
    )

    // One coordinator factory is shared by every plugin this factory creates, so its config and
    // module list apply to all of them.
    val factory = CoordinatorFactory(configOverride, moduleFactory)
    return object : PlayerPluginFactory, AdTechPluginCreator {
        override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin {
            // The size provider is rebound to each new player's events before the plugin exists,
            // so size() reflects the latest player.
            compatPlayerViewSizeProvider.bindPlayerEvents(playerEvents)

            return LegacyAdTechPlugin(playerEvents,
                overlayEvents,
                sessionObservable,
                factory,
                eventLogger
            )
        }
    }
}

/**
 * The *startup* timeout for the given device type; currently 0 for every device type.
 *
 * @param type The type of device this SDK is running on.
 */
internal fun deviceTimeout(type: Platform): Duration {
    return when (type) {
        // FireTv has its own branch, but it returns the same 0 ms as every other platform.
        Platform.FireTvPlatform -> Duration(0L)
        else -> Duration(0L)
    }
}
