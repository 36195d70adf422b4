/*
 * Builds the ad-tech pieces a player needs from one SdkConfig and exposes them as the
 * playbackSource, plugins and overlays lists. The session StateFlow is first shared into
 * sessionFlowState on a private coroutine scope. From it come an Rx Observable for Rx-based
 * modules and consent flows for PAL and BrightLine. Kotlin runs property initializers in
 * declaration order, so the scope and session properties must stay above everything that reads
 * them. The PAL component is built eagerly in the constructor; the other modules are lazy and are
 * built on the first read of plugins, overlays or playbackSource. Shared instances include one
 * view-size provider for the compat plugin and its modules, and one SessionStore for PAL, Nielsen
 * and Sonic.
 */
package com.veltavo.adtech.sdk.defaultsdk

import android.content.Context
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.observability.CompositeLogger
import com.veltavo.adtech.core.observability.ConsoleLogger
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.core.services.SessionStore
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.telemetry.TelemetryEventObserver
import com.veltavo.adtech.googlepal.GooglePalUserTrackingUseCase
import com.veltavo.adtech.googlepal.PalComponent
import com.veltavo.adtech.googlepal.PalSdkFactory
import com.veltavo.adtech.googlepal.core.consentSettingsFlow
import com.veltavo.adtech.googlepal.core.userTrackingFlow
import com.veltavo.adtech.kantar.config.KantarConfig
import com.veltavo.adtech.nielsen.dcr.NielsenConfig
import com.veltavo.adtech.sdk.SdkServices
import com.veltavo.adtech.sdk.bolt.BoltModule
import com.veltavo.adtech.sdk.bolt.toPirConfig
import com.veltavo.adtech.sdk.brightline.BrightLineOverlayFactory
import com.veltavo.adtech.sdk.brightline.consentStateFlow
import com.veltavo.adtech.sdk.brightline.createConfig
import com.veltavo.adtech.sdk.compat.CompatPlayerViewSizeProvider
import com.veltavo.adtech.sdk.compat.DeviceConfig
import com.veltavo.adtech.sdk.defaultsdk.services.shareStates
import com.veltavo.adtech.sdk.defaultsdk.services.toSingle
import com.veltavo.adtech.sdk.gemius.GemiusPluginFactory
import com.veltavo.adtech.sdk.googlepal.GooglePalPluginFactory
import com.veltavo.adtech.sdk.kantar.compat.KantarCompat
import com.veltavo.adtech.sdk.nielsen.dcr.compat.createPlugin
import com.veltavo.adtech.sdk.nielsen.dcr.toNielsenCompatConfig
import com.veltavo.adtech.sdk.openmeasurement.OpenMeasurementPluginFactory
import com.veltavo.adtech.sdk.openmeasurement.plugin.CapabilityChecker
import com.veltavo.adtech.sdk.pauseads.createOverlay
import com.veltavo.adtech.sdk.pauseads.PauseAdsOverlayProvider
import com.veltavo.adtech.sdk.sonic.SonicModule
import com.veltavo.adtech.sdk.ticketstub.TicketStubOverlayFactory
import com.veltavo.adtech.sdk.viewability.ViewabilityPlugin
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.ralranex.gmss.DynamicAdFetcher
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import timber.log.Timber

/**
 * Implements SdkServices by delegating to sdkServices, so members such as networkClient and
 * networkConnectionStateProvider used below come from that object. Most modules are lazy, which
 * means a module whose config is absent is never built.
 */
internal class DefaultAdTechSdk(

    private val sdkServices: SdkServices,

    config: SdkConfig,

    sessionFlow: StateFlow<SessionState>,

    context: Context,

    eventStreamsCallbacks: EventVisitor?,

    googlePalBootstrapper: PalSdkFactory,

    comscoreBootstrapper: (ComscoreMetadata, Context, ScreenSizeProvider) -> ModuleSource.ModuleFactory,

    adSparxModuleBootstrapper: (NetworkModule) -> ModuleSource.ModuleFactory,

    clientSideBeaconingModuleBootstrapper: (SsaiBeaconingConfig, NetworkModule) -> ModuleSource.ModuleFactory,

    pingModuleBootstrapper: (SsaiBeaconingConfig, NetworkModule) -> ModuleSource.ModuleFactory,

    videoViewModuleBootstrapper: (SsaiBeaconingConfig, NetworkModule) -> ModuleSource.ModuleFactory,

    adTechCompatPluginBootstrapper: (
        DeviceConfig,
        Observable<SessionMetadata>,
        List<ModuleSource.ModuleFactory>,
        CompatPlayerViewSizeProvider,
        EventLogger
    ) -> PlayerPluginFactory,

    kantarModuleBootstrapper: (ScreenSizeProvider, Context, KantarConfig, Boolean) -> ModuleSource.ModuleFactory,

    eventStreamModuleBootstrapper: (Platform, EventVisitor) -> ModuleSource.ModuleFactory,

    nielsenDcrModuleBootstrapper: (
        NielsenConfig,
        NetworkModule,
        NetworkConnectionStateProvider,
        SharedPreferencesStorageProvider,
        Boolean
    ) -> ModuleSource.ModuleFactory,

    dynamicAdFetcher: DynamicAdFetcher?,

) : AdSdk, SdkServices by sdkServices {

    init {
        Timber.tag("AdTechSdk").d("Creating default AdTechSdk. Device = ${config.deviceType}")
    }

    /**
     * This one scope collects every derived flow: sessionFlowState, brightlineFlag and both PAL
     * flows. It must be declared before them, because a property declared later is still null
     * while earlier initializers run.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    // Utilities
    private val sessionFlowState = sessionFlow.shareStates(coroutineScope)
    /**
     * The same Observable instance goes to the compat plugin, Bolt, Open Measurement, pause ads
     * and Sonic, so all Rx consumers read the one shared session state.
     */
    private val sessionObservable = sessionFlowState.toSingle().toObservable()

    /**
     * One SessionStore serves as the view-size provider for PAL and Sonic and as the
     * SharedPreferencesStorageProvider for Nielsen, so all three share its state.
     */
    private val playerViewSizeProvider: SessionStore by lazy { SessionStore(context) }

    /**
     * With null eventStreamsCallbacks, listOfNotNull drops the telemetry observer and only
     * ConsoleLogger remains. Otherwise events go to telemetry first, then to the console.
     */
    private val observability: CompositeLogger by lazy {
        CompositeLogger(listOfNotNull(
            eventStreamsCallbacks?.let { TelemetryEventObserver(it) },
            ConsoleLogger(),
        ))
    }

    /**
     * This is built even when PAL is not configured, because property initializers are not lazy.
     * It is used only for the PAL user-tracking flow.
     */
    private val googlePalAppInfo = GooglePalUserTrackingUseCase(config.deviceType, config.siteIdentifier)

    /**
     * This eager flow starts on coroutineScope even without a BrightLine config, and it is read
     * only as trackingEnabled for the BrightLine overlay.
     */
    private val brightlineFlag = sessionFlowState.consentStateFlow(coroutineScope)

    // Modules
    private val googlePalModule: PalComponent? =
        config.featureConfig.googlePalConfig?.let {
            // Passing playerViewSizeProvider and observability here reads both lazy properties, so
            // when PAL is configured they are created during construction. The Android TV flag
            // comes from config.platform, not deviceType: ANDROIDTV gives true, and any other
            // value gives false.
            googlePalBootstrapper.create(
                context,
                sessionFlowState.consentSettingsFlow(coroutineScope),
                sessionFlowState.userTrackingFlow(googlePalAppInfo, coroutineScope),
                config.platform == PlatformType.ANDROIDTV,
                it.isIconSupported,
                playerViewSizeProvider,
                observability,
                coroutineScope,
            )
        }

    /**
     * This single instance is the ScreenSizeProvider for Comscore and Kantar and also the size
     * provider handed to the compat plugin, so all three see the same view size.
     */
    private val compatSettings by lazy {
        CompatPlayerViewSizeProvider()
    }

    /**
     * Only compatPlugin reads this, so it is built on the first read of compatPlugin and stays
     * null when there is no Comscore config.
     */
    private val comscoreModule: ModuleSource.ModuleFactory? by lazy {
        config.featureConfig.comScoreConfig
            ?.let {
                comscoreBootstrapper(
                    it.toComscoreMetadata(config.platform, config.sdkInfo, config.siteIdentifier),
                    context,
                    compatSettings
                )
            }
    }

    /**
     * AdSparx, client-side beaconing, ping and video view modules are always built. Kantar, event
     * streams, Nielsen and Comscore are added only when their inputs exist; listOfNotNull drops
     * any that are null.
     */
    private val compatPlugin: PlayerPluginFactory by lazy {
        val adSparxModule = adSparxModuleBootstrapper(networkClient)
        val kantarModule = config.featureConfig.kantarConfig?.let {
            Timber.tag("AdTechSdk").d("Configuring Kantar SDK with $it; playerVersion = 1.8.0")
            // A Kantar config alone does not guarantee a module: if createKantarClientConfig
            // returns null, the safe call skips the bootstrapper and kantarModule stays null.
            KantarCompat.createKantarClientConfig(it.toKantarCompatConfig(config.appName, config.sdkInfo.appSource), config.deviceType, "1.8.0")
                ?.let { kantarConfig ->
                    kantarModuleBootstrapper(compatSettings, context, kantarConfig, config.isDebug)
                }
        }
        // One beaconing config is computed once and reused for the beaconing, ping and video view
        // modules.
        val beaconingConfig = config.ssaiConfig.toSsaiBeaconingConfig()
        val clientSideBeaconingModule = clientSideBeaconingModuleBootstrapper(beaconingConfig, networkClient)
        // The same callbacks that feed the telemetry logger also decide this module: if they are
        // null, no event streams module is built.
        val eventStreamsModule = eventStreamsCallbacks?.let {
            eventStreamModuleBootstrapper(config.deviceType, it)
        }
        val nielsenModule = config.featureConfig.nielsenConfig?.let {
            Timber.tag("AdTechSdk").d("Configuring Nielsen DCR with $it")
            // As with Kantar, a null result from createPlugin leaves nielsenModule null.
            // networkClient and networkSession come from the delegated sdkServices.
            createPlugin(it.toNielsenCompatConfig(config.appName, config.appVersion))
                ?.let { nielsenConfig ->
                    nielsenDcrModuleBootstrapper(
                        nielsenConfig,
                        networkClient,
                        networkSession,
                        playerViewSizeProvider,
                        config.isDebug
                    )
                }
        }
        val pingModule = pingModuleBootstrapper(beaconingConfig, networkClient)
        val videoViewModule = videoViewModuleBootstrapper(beaconingConfig, networkClient)
        // The list keeps the order written, with null entries removed. Building it reads
        // comscoreModule, so that lazy property is triggered here.
        adTechCompatPluginBootstrapper(
            DeviceConfig(config.deviceType),
            sessionObservable,
            listOfNotNull(
                kantarModule,
                adSparxModule,
                clientSideBeaconingModule,
                eventStreamsModule,
                nielsenModule,
                videoViewModule,
                comscoreModule,
                pingModule,
            ),
            compatSettings,
            observability,
        )
    }

    private val boltModule: BoltModule by lazy {
        // googlePalAdapter is null whenever the PAL config was absent, because googlePalModule is
        // then null.
        BoltModule(
            config = config.toPirConfig(),
            session = sessionObservable,
            googlePalAdapter = googlePalModule?.getNonceService(),
        )
    }

    private val brightlineModule: OverlayFactory? by lazy {
        config.featureConfig.brightlineConfig?.let {
            // Test environments turn on BrightLine debugging. Tracking follows the consent-derived
            // brightlineFlag rather than a fixed value.
            BrightLineOverlayFactory(
                context = context,
                eventStreamsCallbacks = eventStreamsCallbacks,
                overlayConfig = createConfig(),
                debugEnabled = config.isTestEnvironment,
                trackingEnabled = brightlineFlag,
            )
        }
    }

    // The Gemius config is read, but no plugin is created.
    private val gemiusModule: GemiusPluginFactory? by lazy {
        config.featureConfig
            .gemiusConfig
            ?.let {
                null
            }
    }

    // The Innovid config is read, but no overlay is created.
    private val innovidModule: OverlayFactory? by lazy {
        config.featureConfig.innovidConfig
            ?.let {
                null
            }
    }

    /**
     * Creates the [OpenMeasurementPluginFactory] when its config exists and the device
     * is an Android or Android TV device.
     */
    private val openMeasurementModule: OpenMeasurementPluginFactory? by lazy {
        config.featureConfig
            .openMeasurementConfig
            ?.takeIf {
                // takeIf makes this null for any other platform type, even when an Open
                // Measurement config is present.
                config.deviceType is Platform.AndroidPlatform ||
                    config.deviceType is Platform.AndroidTvPlatform
            }
            ?.let {

                // For example, a device with form factor CONNECTED_TV gives true here; any other
                // form factor gives false. Either way the plugin is still built.
                val isConnectedTv = config.deviceType.formFactor == FormFactor.CONNECTED_TV
                val compatibilityCheckerOmSdk =
                    CapabilityChecker(
                        isConnectedTv = isConnectedTv,
                        siteId = config.siteIdentifier
                    )
                OpenMeasurementPluginFactory(
                    context,
                    networkClient,
                    config.isTestEnvironment,
                    sessionObservable,
                    compatibilityCheckerOmSdk
                )
            }
    }

    private val pauseAdsOverlay: OverlayFactory? by lazy {
        config.featureConfig.pauseAdsConfig
            ?.let {
                // The overlay gets both session views: the Rx Observable and the Flow.
                // filterNotNull keeps null session states out of the Flow. Timing and mode come
                // straight from the pause-ads config.
                PauseAdsOverlayProvider(
                    createOverlay(it.playerOverlayConfig),
                    context,
                    networkClient.client,
                    null,
                    it.displayDelayMs,
                    it.displayDurationMs,
                    it.mode,
                    eventStreamsCallbacks,
                    sessionObservable,
                    sessionFlowState.filterNotNull(),
                    config.deviceType,
                )
            }
    }

    private val ticketStubOverlay: TicketStubOverlayFactory? by lazy {
        config.featureConfig.ticketStubConfig?.let {
            // The whole ticket-stub config is passed as the overlay config, and the raw client is
            // passed from networkClient.
            TicketStubOverlayFactory(
                overlayConfig = it,
                context = context,
                apiFactory = networkClient.client,
                eventStreamsCallbacks = eventStreamsCallbacks,
            )
        }
    }

    // The viewability config is read, but no plugin is created.
    private val viewabilityModule: ViewabilityPlugin? by lazy {
        config.featureConfig.viewabilityConfig
            ?.let {
                null
            }
    }

    // The ad UI config is read, but no overlay is created.
    private val adUiOverlay: OverlayFactory? by lazy {
        config.featureConfig.adUiConfig
            ?.let {
                null
            }
    }

    override val playbackSource: StreamUrlSource by lazy {
        // The nonce service is null unless the PAL component exists. Reading playbackSource first
        // builds SessionStore if it does not exist yet.
        SonicModule(
            config.toModel(),
            sessionObservable,
            playerViewSizeProvider,
            googlePalModule?.getNonceService(),
            null,
        )
    }

    private val googlePalPlugin: GooglePalPluginFactory? by lazy {
        // A plugin is created only when the PAL component exists and exposes a non-null
        // measurement service.
        googlePalModule?.measurementService
            ?.let { googlePalMediaEventMeasurement ->
                GooglePalPluginFactory(googlePalMediaEventMeasurement)
            }
    }

    override val plugins: List<PlayerPluginFactory> by lazy {
        // compatPlugin is never null, so this list always has at least that entry. The first read
        // also builds the compat plugin and its modules, Open Measurement and the PAL plugin.
        listOfNotNull(
            compatPlugin,
            openMeasurementModule,
            googlePalPlugin,
            viewabilityModule,
            gemiusModule,
        )
    }

    override val overlays: List<OverlayFactory> by lazy {
        // Each entry is present only when its feature config exists, so the list may be empty. The
        // first read builds every configured overlay.
        listOfNotNull(
            innovidModule,
            pauseAdsOverlay,
            ticketStubOverlay,
            brightlineModule,
            adUiOverlay,
        )
    }
}
