package com.veltavo.adtech.sdk.defaultsdk

import android.content.Context
import com.veltavo.adtech.adsparx.bootstrapAdSparxModule
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.bootstrap.bootstrapComscoreModule
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.createModuleFactory
import com.veltavo.adtech.freewheel.videoview.createVideoViewModule
import com.veltavo.adtech.googlepal.PalSdkFactory
import com.veltavo.adtech.googlepal.PalSdkProvider
import com.veltavo.adtech.kantar.createKantarModule
import com.veltavo.adtech.kantar.config.KantarConfig
import com.veltavo.adtech.nielsen.dcr.NielsenConfig
import com.veltavo.adtech.nielsen.dcr.NielsenModuleFactory
import com.veltavo.adtech.sdk.createSdkServices
import com.veltavo.adtech.sdk.SdkServices
import com.veltavo.adtech.sdk.compat.CompatPlayerViewSizeProvider
import com.veltavo.adtech.sdk.compat.DeviceConfig
import com.veltavo.adtech.sdk.compat.createCompatPlugin
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.adtech.ssaibeaconing.createModule
import com.veltavo.adtech.verizon.ping.createPingModule
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.ralranex.gmss.DynamicAdFetcher
import io.reactivex.Observable
import kotlinx.coroutines.flow.StateFlow

/**
 * Builds the default AdSdk and hands every argument to DefaultAdTechSdk unchanged. Each
 * bootstrapper defaults to the real module's bootstrap function, so a caller passes only the
 * config, the session flow, the context and the event stream callbacks. The other parameters can
 * be replaced with substitute factories. The commonAdTechSdkDependencies default is evaluated at
 * call time from config and appContext, so those two must be the same values the SDK itself
 * receives. With a null eventStreamsCallbacks, no event streams module is built and telemetry goes
 * only to the console logger. The PAL default comes from PalSdkProvider.instance, so every
 * SDK that keeps the default shares that one factory.
 */
internal fun create(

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
    dynamicAdFetcher: DynamicAdFetcher? = null,

    /**
     * Common Ad-Tech SDK dependencies.
     */
    commonAdTechSdkDependencies: SdkServices =
        createSdkServices(config, appContext),

    /**
     * Bootstraps the AdSparx Impression Module.
     */
    adSparxModuleBootstrapper: (NetworkModule) -> ModuleSource.ModuleFactory
    = ::bootstrapAdSparxModule,

    /**
     * Bootstraps the Client Side Beaconing module.
     */
    clientSideBeaconingModuleBootstrapper: (SsaiBeaconingConfig, NetworkModule) -> ModuleSource.ModuleFactory
    = ::createModule,

    /**
     * Bootstraps the Event Stream module.
     */
    eventStreamModuleBootstrapper: (Platform, EventVisitor) -> ModuleSource.ModuleFactory
    = ::createModuleFactory,

    /**
     * Bootstraps Nielsen DCR module.
     */
    nielsenDcrModuleBootstrapper: (
        NielsenConfig,
        NetworkModule,
        NetworkConnectionStateProvider,
        SharedPreferencesStorageProvider,
        Boolean
    ) -> ModuleSource.ModuleFactory
    = NielsenModuleFactory::createNielsenModule,

    /**
     * Bootstraps the GooglePAL events plugin.
     */
    googlePalBootstrapper: PalSdkFactory
    = PalSdkProvider.instance,

    /**
     * Bootstraps the FreeWheel video view plugin.
     */
    videoViewModuleBootstrapper: (SsaiBeaconingConfig, NetworkModule) -> ModuleSource.ModuleFactory
    = ::createVideoViewModule,

    /**
     * Bootstraps the Comscore modules.
     */
    comscoreBootstrapper: (ComscoreMetadata, Context, ScreenSizeProvider) -> ModuleSource.ModuleFactory
    = ::bootstrapComscoreModule,

    /**
     * Bootstraps the Ad-Tech Compat Utils plugin.
     */
    adTechCompatPluginBootstrapper: (
        DeviceConfig,
        Observable<SessionMetadata>,
        List<ModuleSource.ModuleFactory>,
        CompatPlayerViewSizeProvider,
        EventLogger
    ) -> PlayerPluginFactory
    = ::createCompatPlugin,

    /**
     * Bootstraps the Kantar module.
     */
    kantarModuleBootstrapper: (ScreenSizeProvider, Context, KantarConfig, Boolean) -> ModuleSource.ModuleFactory
    = ::createKantarModule,

    /**
     * Bootstraps the Verizon ping module.
     */
    pingModuleBootstrapper: (SsaiBeaconingConfig, NetworkModule) -> ModuleSource.ModuleFactory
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
