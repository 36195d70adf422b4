package com.veltavo.adtech.sdk.defaultsdk

import android.content.Context
import com.veltavo.adtech.adsparx.bootstrapAdSparxModule
import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.bootstrap.bootstrapComscoreModule
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.observability.TelemetryLogger
import com.veltavo.adtech.core.services.PlayerViewSizeProvider
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.createModuleFactory
import com.veltavo.adtech.freewheel.videoview.createVideoViewModule
import com.veltavo.adtech.googlepal.PalSdkFactory
import com.veltavo.adtech.googlepal.PalSdkProvider
import com.veltavo.adtech.kantar.createKantarModule
import com.veltavo.adtech.kantar.config.KantarClientConfig
import com.veltavo.adtech.nielsen.dcr.NielsenDCRConfig
import com.veltavo.adtech.nielsen.dcr.NielsenModuleFactory
import com.veltavo.adtech.sdk.createSdkServices
import com.veltavo.adtech.sdk.SdkServices
import com.veltavo.adtech.sdk.compat.AdTechCompatPlayerViewSizeProvider
import com.veltavo.adtech.sdk.compat.AdTechCompatPluginConfig
import com.veltavo.adtech.sdk.compat.createCompatPlugin
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.adtech.ssaibeaconing.createModule
import com.veltavo.adtech.verizon.ping.createPingModule
import com.veltavo.player.common.plugin.PluginCreator
import com.ralranex.gmss.DynamicAdConfigFetcher
import io.reactivex.Observable
import kotlinx.coroutines.flow.StateFlow

/**
 * Builds the default AdSdk and hands every argument to DefaultAdTechSdk unchanged. Each
 * bootstrapper defaults to the real module's bootstrap function, so a caller passes only the
 * config, the session flow, the context and the event stream callbacks. The other parameters can
 * be replaced with substitute factories. The commonAdTechSdkDependencies default is evaluated at
 * call time from config and appContext, so those two must be the same values the SDK itself
 * receives. With a null eventStreamsCallbacks, no event streams module is built and telemetry goes
 * only to the console logger. The PAL default comes from PalSdkProvider.getInstance(), so every
 * SDK that keeps the default shares that one factory.
 */
fun create(

    /**
     * The SDK configuration.
     */
    config: SdkConfig,

    /**
     * Provider for session metadata for the current playback session.
     */
    sessionFlow: StateFlow<SessionState>,

    appContext: Context,

    eventStreamsCallbacks: EventVisitor?,

    /*
     * Optional (null)
     */
    dynamicAdFetcher: DynamicAdConfigFetcher? = null,

    /**
     * Common Ad-Tech SDK dependencies.
     */
    commonAdTechSdkDependencies: SdkServices =
        createSdkServices(config, appContext),

    /**
     * Bootstraps the AdSparx Impression Module.
     */
    adSparxModuleBootstrapper: (NetworkService) -> AdModule.AdModuleFactory
    = ::bootstrapAdSparxModule,

    /**
     * Bootstraps the Client Side Beaconing module.
     */
    clientSideBeaconingModuleBootstrapper: (SsaiBeaconingConfig, NetworkService) -> AdModule.AdModuleFactory
    = ::createModule,

    /**
     * Bootstraps the Event Stream module.
     */
    eventStreamModuleBootstrapper: (DeviceType, EventVisitor) -> AdModule.AdModuleFactory
    = ::createModuleFactory,

    /**
     * Bootstraps Nielsen DCR module.
     */
    nielsenDcrModuleBootstrapper: (
        NielsenDCRConfig,
        NetworkService,
        NetworkConnectionStateProvider,
        SharedPreferencesStorageProvider,
        Boolean
    ) -> AdModule.AdModuleFactory
    = NielsenModuleFactory::createNielsenModule,

    /**
     * Bootstraps the GooglePAL events plugin.
     */
    googlePalBootstrapper: PalSdkFactory
    = PalSdkProvider.getInstance(),

    /**
     * Bootstraps the FreeWheel video view plugin.
     */
    videoViewModuleBootstrapper: (SsaiBeaconingConfig, NetworkService) -> AdModule.AdModuleFactory
    = ::createVideoViewModule,

    /**
     * Bootstraps the Comscore modules.
     */
    comscoreBootstrapper: (ComscoreMetadata, Context, PlayerViewSizeProvider) -> AdModule.AdModuleFactory
    = ::bootstrapComscoreModule,

    /**
     * Bootstraps the Ad-Tech Compat Utils plugin.
     */
    adTechCompatPluginBootstrapper: (
        AdTechCompatPluginConfig,
        Observable<SessionMetadata>,
        List<AdModule.AdModuleFactory>,
        AdTechCompatPlayerViewSizeProvider,
        TelemetryLogger
    ) -> PluginCreator
    = ::createCompatPlugin,

    /**
     * Bootstraps the Kantar module.
     */
    kantarModuleBootstrapper: (PlayerViewSizeProvider, Context, KantarClientConfig, Boolean) -> AdModule.AdModuleFactory
    = ::createKantarModule,

    /**
     * Bootstraps the Verizon ping module.
     */
    pingModuleBootstrapper: (SsaiBeaconingConfig, NetworkService) -> AdModule.AdModuleFactory
    = ::createPingModule

): AdSdk = DefaultAdTechSdk(
    commonAdTechSdkDependencies,
    config,
    sessionFlow,
    appContext,
    eventStreamsCallbacks,
    googlePalBootstrapper,
    comscoreBootstrapper,
    adSparxModuleBootstrapper,
    clientSideBeaconingModuleBootstrapper,
    pingModuleBootstrapper,
    videoViewModuleBootstrapper,
    adTechCompatPluginBootstrapper,
    kantarModuleBootstrapper,
    eventStreamModuleBootstrapper,
    nielsenDcrModuleBootstrapper,
    dynamicAdFetcher
)
