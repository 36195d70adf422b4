/*
 * Declares a Koin module that wires the player from three kinds of definition. A PlayerSession
 * singleton sits at the root. A PlayerSession scope holds components created once per scope
 * instance: event bus, player, surface holder, tracks, analytics, metadata, ads, DRM and
 * capability helpers. App-wide singletons cover the main-thread Handler, the UI handler, decoder
 * capabilities and the SDK level. Koin resolves definitions when they are first requested, so
 * their order inside the block does not matter. The scoped Player and its helpers pull their
 * collaborators from the same scope, so within one session they share a single EventBus and a
 * single surface holder.
 */
package com.veltavo.player.di

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.core.PlaybackSource
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.playbackinfo.capabilities.CapabilitiesProvider
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.drm.LicenseDrmProvider
import com.veltavo.player.drm.KeyStatusMonitor
import com.veltavo.player.drm.LicenseRequestExecutor
import com.veltavo.player.drm.SessionManagerProvider
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.utils.lifecycle.PlayerLifecycleNotifier
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module
import okhttp3.OkHttpClient

// The player core module of another generation of the player (PlayerSession and its scope); the
// player's start uses PlayerModules.getCoreModule() (PlayerModule + PlayerDiModule) instead.
val coreModule = module {
    // One PlayerSession singleton serves as the command listener, controller and properties
    // provider, so all three interfaces share its state.
    single { PlayerSession(get(), get()) } bind PlayerHostCommandListener::class binds arrayOf(PlayerController::class, PlayerPropertiesProvider::class)
    // Every scoped definition below is created at most once per PlayerSession scope instance and
    // released when that scope is closed, so a new scope starts with fresh components.
    scope<PlayerSession> {
        // The Handler is a creation parameter and may be null, so callers decide which thread
        // EventBus delivers on when the scope first resolves it.
        scoped { (main: Handler?) -> EventBus(main) } bind EventBusFacade::class
        // Resolves to the same scoped EventBus instance, so listeners and the facade share one bus
        // per session.
        scoped<PlayerEventListener> { get<EventBus>() }
        // The containers receive the Scope itself, so they can look components up in this
        // session's scope instead of taking them as constructor arguments.
        scoped { PlayerInitializersContainer(this) }
        scoped { AnalyticsAdapterContainer(this) }
        scoped { PlayerExternalAnalyticsAdapterContainer() }
        // playbackSessionBinder is resolved explicitly as ControllerContext, so whichever
        // definition provides that type is injected there.
        scoped { Player(this, get(), get(),
            mediaSourceProvider = null,
            surfaceHolder = get(),
            remotePlayer = get(),
            playbackSessionBinder = get<ControllerContext>(),
            drmPreparer = get(), nextContentProvider = get(), keySystemInfoProvider = get(), capabilitiesProvider = get(), playbackConfig = get()) }
        // Picks the video container by API level: on Marshmallow (API 23) and above it is
        // SurfaceVideoContainer, which also takes a dependency from the scope; below that,
        // TextureVideoContainer, so a device on API 21 gets the texture container.
        scoped { PlayerSurfaceHolder(get(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                SurfaceVideoContainer(androidContext(), get()) else
                TextureVideoContainer(androidContext())) }
        scoped { TracksManager(get(), get()) } bind TracksProvider::class
        // One AnalyticsAdapterManager instance answers for four types, so time, tracks and
        // analytics lookups in this scope all reach the same object.
        scoped { AnalyticsAdapterManager(get(), get(), get()) } bind AnalyticsTimeProvider::class binds arrayOf(AnalyticsTracksProvider::class, AnalyticsManager::class)
        scoped { MetadataManager(get(), get()) } bind MetadataProvider::class
        scoped { SessionAdsManager(get()) } bind AdsProvider::class
        // Declared under the MediaSourceProvider type, so get<MediaSourceProvider>() inside this
        // scope returns this PlaylistMediaSourceProvider.
        scoped<MediaSourceProvider> { PlaylistMediaSourceProvider(get()) }
        scoped { currentPlayer(get()) }
        // This scope-local binding resolves the singleton Handler registered under "main", so
        // components inside a PlayerSession scope get the same main-looper Handler as the
        // root-level mainThreadQualifier binding.
        scoped(mainThreadQualifier) { get<Handler>(named("main")) }
        scoped { ActiveSystemsTracker(get(), get(), get()) }
        scoped { PlayerLifecycleDeliverer(get()) }
        // Exposes the lifecycle property of the scoped deliverer, so anything injecting that type
        // observes the same deliverer this scope created.
        scoped { get<PlayerLifecycleDeliverer>().lifecycle }
        scoped { DefaultDrmPreparer(get(), get(), get(), get()) }
        // The monitor's listener argument is the scope's PlayerEventListener binding, which is the
        // session's EventBus.
        scoped { KeyStatusMonitor(get(), get<PlayerEventListener>(), get()) }
        scoped { DefaultNextContentProvider(get()) }
        // The explicit get<MediaSourceProvider>() selects the PlaylistMediaSourceProvider defined
        // above, while SdkLevelProvider.instance is passed directly rather than resolved through
        // Koin.
        scoped { DefaultKeySystemInfoProvider(get(), get<MediaSourceProvider>(),
            drmSessionManagerProvider = null,
            sdkLevelProvider = SdkLevelProvider.instance) }
        // decoderCapabilityProvider comes from the app-wide DecoderCapabilityProvider singleton
        // declared below.
        scoped { DefaultCapabilitiesProvider(
            mediaSourceProvider = null,
            decoderCapabilityProvider = get(),
            videoResolutionsCacheProvider = null,
            eventListener = get()
        ) }
    }
    // This Handler is the same instance as the named("main") single further down; because Koin
    // builds singles on first request, referring to a later definition works.
    single(mainThreadQualifier) { get<Handler>(named("main")) }
    // UIHandler callers get an implementation backed by the main-looper Handler.
    single<UIHandler> {
        UIHandlerImpl(get(mainThreadQualifier))
    }

    single { DecoderCapabilityProvider(androidContext()) }

    // Bound to the main Looper, so anything posted through this Handler runs on the UI thread.
    single(named("main")) { Handler(Looper.getMainLooper()) }

    // Provide Android SDK Version
    single(androidSdkVersionQualifier) { Build.VERSION.SDK_INT }
}
