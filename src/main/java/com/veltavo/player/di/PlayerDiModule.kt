/*
 * Builds the Koin dependency graph for one player scope, pairing each player component type with
 * the definition object that constructs it. Most entries are scoped: within one open scope, each
 * type is built on first request and then reused. That is how the event hub, the ExoPlayer wrapper
 * and the track selector end up shared by every component that injects them. The few factory
 * entries give out a new instance on each request. The binds clauses expose one instance under
 * extra types, and qualifiers keep registrations of the same type apart.
 */
package com.veltavo.player.di

import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import com.veltavo.player.PlayerViewBinder
import com.veltavo.player.automotive.AutomotiveRestrictionProvider
import com.veltavo.player.cast.CastErrorHandler
import com.veltavo.player.cast.CastEventObserver
import com.veltavo.player.cast.CastManager
import com.veltavo.player.cast.state.CastState
import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.drm.KeyStatusMonitor
import com.veltavo.player.errors.recovery.ErrorRecoveryEvaluator
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.AudioCodecFallbackRecovery
import com.veltavo.player.errors.recovery.usecases.AudioRouteChangeRecovery
import com.veltavo.player.errors.recovery.usecases.BehindLiveWindowRecovery
import com.veltavo.player.errors.recovery.usecases.CodecFallbackRecovery
import com.veltavo.player.errors.recovery.usecases.DelayedRecovery
import com.veltavo.player.errors.recovery.usecases.DrmSecurityLevelRecovery
import com.veltavo.player.errors.recovery.usecases.ExtendedRetryRecovery
import com.veltavo.player.errors.recovery.usecases.ImmediateRetryRecovery
import com.veltavo.player.errors.recovery.usecases.InsufficientMemoryRecovery
import com.veltavo.player.errors.recovery.usecases.PlaybackRestartRecovery
import com.veltavo.player.errors.recovery.usecases.PlaybackRetryRecovery
import com.veltavo.player.errors.recovery.usecases.RetryRecovery
import com.veltavo.player.errors.recovery.usecases.SdrFallbackRecovery
import com.veltavo.player.errors.recovery.usecases.VideoStartFallbackRecovery
import com.veltavo.player.events.AnalyticsEventListener
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlaybackEventHub
import com.veltavo.player.events.PlayerEventHandler
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.AnalyticsListenerRegistry
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.exoplayer.HdrDashManifestParser
import com.veltavo.player.exoplayer.LanguageMapper
import com.veltavo.player.exoplayer.ManifestEventSource
import com.veltavo.player.exoplayer.PlaybackTimeSource
import com.veltavo.player.exoplayer.PreferredDecoderSelector
import com.veltavo.player.exoplayer.ProtocolTolerantLoadErrorPolicy
import com.veltavo.player.exoplayer.TracksChangedSource
import com.veltavo.player.instrumentation.InstrumentationEvent
import com.veltavo.player.legacy.adtech.AdTechManager
import com.veltavo.player.manifest.metadata.TimedMetadataPublisherFactory
import com.veltavo.player.mediasession.MediaSessionCallback
import com.veltavo.player.mediasession.MediaSessionFactory as MediaSessionController
import com.veltavo.player.mediasession.metadata.MediaSessionMetadataMapper
import com.veltavo.player.playbackinfo.PlaybackInfoSource
import com.veltavo.player.plugin.PlayerPluginManager
import com.veltavo.player.pref.SessionTrackPreferences
import com.veltavo.player.pref.TrackPreferences
import com.veltavo.player.timeline.AdBreakLocator
import com.veltavo.player.timeline.BeamPlayerTimeConverter
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.timeline.PlayerTimeConverter
import com.veltavo.player.timeline.TimelineTimeConverter
import com.veltavo.player.timelinemanager.TimelineManagerController
import com.veltavo.player.timelinemanager.VodContentState
import com.veltavo.player.tracks.AudioCapabilitiesTracker
import com.veltavo.player.tracks.TrackLabelFormatter
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.utils.ClosedCaptionsManagerWrapper
import com.veltavo.player.utils.EventBridge
import com.veltavo.player.utils.PlayerUtilityProvider
import com.veltavo.player.utils.SessionTimer
import com.veltavo.player.utils.connectivity.ConnectivityProvider
import com.veltavo.player.utils.connectivity.MobileNetworkCallback
import com.veltavo.player.utils.connectivity.StreamingChecker
import com.veltavo.player.utils.integration.test.TestLifecycleObserver
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleAdapter
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.playback.PlaybackEventListener
import com.veltavo.player.utils.session.SessionInfo
import com.veltavo.player.videoplayer.CmcdConfigurationFactory
import org.koin.core.qualifier.named
import org.koin.dsl.ScopeDSL
import org.koin.dsl.binds
import org.koin.dsl.onClose
import io.reactivex.Observable

/**
 * Registers the player's scoped and factory definitions.
 */
object PlayerDiModule : (ScopeDSL) -> Unit {
    /**
     * Because the object implements the function type, it can be passed wherever a ScopeDSL block
     * is expected. Each call registers the whole set below on the given scope. Declaration order
     * does not decide construction order, because Koin builds an instance only when it is first
     * requested.
     */
    override fun invoke(scope: ScopeDSL) {
        // Running inside with(scope) makes every factory and scoped call below register on the
        // received scope rather than on some enclosing module.
        with(scope) {
            // This is a factory, not a scoped entry, so each resolution builds a separate
            // ExoPlayer. A component that must drive the same player has to keep the reference it
            // received rather than ask the scope again.
            factory<ExoPlayer>(
                definition = ExoPlayerFactory.instance,
            )
            scoped<SessionInfo>(
                definition = FactorySessionManagerFactory,
            )
            scoped<SessionTimer>(
                definition = UtilsDefinition,
            )
            // One hub per scope is registered under the EventBus qualifier and bound to six
            // interfaces. Publishers and subscribers injected through any of these types therefore
            // reach the same instance. Lookups of the primary type must pass named<EventBus>().
            scoped<PlaybackEventHub>(
                qualifier = named<EventBus>(),
                definition = RemotePlayerEventsFactory,
            ) binds arrayOf(
                EventBus::class,
                PlayerEventObservables::class,
                PlayerEventListener::class,
                PlayerEventHandler::class,
                OverlayEventsProvider::class,
                AnalyticsEventListener::class,
            )
            scoped<InstrumentationEvent>(
                definition = InstrumentationFactory.instance,
            )
            // Generic arguments are erased at runtime, so the scope sees this only as an
            // Observable. The CastState qualifier is what tells this stream apart, and it must be
            // supplied when resolving it.
            scoped<Observable<*>>(
                qualifier = named<CastState>(),
                definition = CastStateObservableFactory,
            )
            // This entry carries its own qualifier and is also bound to PlayerLifecycleObserver,
            // so the same connectivity instance that answers queries can also be reached as a
            // lifecycle observer.
            scoped<ConnectivityProvider>(
                qualifier = named<ConnectivityProvider>(),
                definition = ConnectivityMonitorFactory,
            ) binds arrayOf(
                ConnectivityProvider::class,
                PlayerLifecycleObserver::class,
            )
            scoped<StreamingChecker>(
                definition = NetworkStateFactory,
            )
            // This follows the same pattern as the connectivity entry: one playback-info instance
            // per scope, reachable both as its own type and as a PlayerLifecycleObserver.
            scoped<PlaybackInfoSource>(
                qualifier = named<PlaybackInfoSource>(),
                definition = ScopedPlaybackInfoFactory,
            ) binds arrayOf(
                PlaybackInfoSource::class,
                PlayerLifecycleObserver::class,
            )
            scoped<PlayerStateManager>(
                definition = EventStateFactory.instance,
            )
            // Three types share this one handler, so consumers of TracksChangedSource observe the
            // very instance that handles ExoPlayer events and receives lifecycle callbacks.
            scoped<ExoPlayerEventHandler>(
                qualifier = named<ExoPlayerEventHandler>(),
                definition = PlaybackControllerFactory.instance,
            ) binds arrayOf(
                ExoPlayerEventHandler::class,
                TracksChangedSource::class,
                PlayerLifecycleObserver::class,
            )
            scoped<PlaybackEventListener>(
                definition = PlaybackStateMonitorFactory.instance,
            )
            // Each of the five converter and locator types in this run has its own definition.
            // None is bound to another, so each is a separate scoped instance.
            scoped<TimelineTimeConverter>(
                definition = TimelineEventsDefinition,
            )
            scoped<BeamPlayerTimeConverter>(
                definition = TimelineTrackerDefinition,
            )
            scoped<PlayerTimeConverter>(
                definition = TimelineManagerControllerDefinition,
            )
            scoped<CastAwarePositionConverter>(
                definition = TimelineCastSyncDefinition,
            )
            scoped<AdBreakLocator>(
                definition = TimelineSyncDefinition,
            )
            // The wrapper is scoped, unlike the ExoPlayer factory above. Components that inject
            // the wrapper therefore share one object for the life of the scope.
            scoped<ExoPlayerWrapper>(
                qualifier = named<ExoPlayerWrapper>(),
                definition = ExoPlayerControllerDefinition,
            ) binds arrayOf(
                ExoPlayerWrapper::class,
                PlayerLifecycleObserver::class,
            )
            scoped<LanguageMapper>(
                definition = PlayerStateFactory,
            )
            // The parser is bound to ManifestEventSource without a qualifier, so a request for
            // ManifestEventSource in this scope returns this same parser instance.
            scoped<HdrDashManifestParser>(
                definition = ScopedFlagFactory,
            ) binds arrayOf(
                ManifestEventSource::class,
            )
            scoped<PlaybackTimeSource>(
                definition = TimelinePlaybackFactory,
            )
            scoped<CommonScopeHelper>(
                definition = PlayerEventsFactory,
            )
            scoped<PlayerLifecycleAdapter>(
                definition = LifecycleComponentsFactory,
            )
            scoped<LifecycleObserversManager>(
                definition = ObserverListFactory,
            )
            scoped<CastEventObserver>(
                definition = CastEventObserverFactory,
            )
            scoped<CastManager>(
                definition = CastManagerFactory,
            )
            scoped<TrackSelectionController>(
                definition = TrackSelectorFactory,
            )
            scoped<AudioCapabilitiesTracker>(
                definition = ScopedTracksFactory,
            )
            // This entry and the next two are factories, so each injection point gets its own
            // freshly built helper and none is cached in the scope.
            factory<TrackLabelFormatter>(
                definition = FactoryContextTrackHelperFactory,
            )
            factory<ClosedCaptionsManagerWrapper>(
                definition = FactoryContextHelperFactory,
            )
            factory<PlayerUtilityProvider>(
                definition = FactoryPlayerUtilityFactory,
            )
            // The track selector is scoped, so it is one object per scope. A parameter change made
            // through one reference is visible to every other holder of that selector.
            scoped<DefaultTrackSelector>(
                definition = FactoryTrackSelectorParametersFactory,
            )
            // This entry is qualified like the other lifecycle-bound entries, so this cast error
            // handler does not clash with other registrations that also expose
            // PlayerLifecycleObserver.
            scoped<CastErrorHandler>(
                qualifier = named<CastErrorHandler>(),
                definition = ScopedCastErrorHandlerFactory,
            ) binds arrayOf(
                CastErrorHandler::class,
                PlayerLifecycleObserver::class,
            )
            // This entry and the one at the TestLifecycleObserver qualifier both declare
            // PlayerLifecycleObserver as their primary type. Only their distinct qualifiers keep
            // the second from colliding with the first.
            scoped<PlayerLifecycleObserver>(
                qualifier = named<EventBridge>(),
                definition = LifecycleEventBridgeFactory.instance,
            )
            scoped<MobileNetworkCallback>(
                definition = MobileNetworkCallbackFactory.instance,
            )
            scoped<PlayerLifecycleObserver>(
                qualifier = named<TestLifecycleObserver>(),
                definition = TestIntegrationHookFactory.instance,
            )
            // The type argument is the imported mediasession class under its alias. Because an
            // import alias hides the original simple name, MediaSessionFactory in the definition
            // resolves to a declaration in this package, not to that class.
            scoped<MediaSessionController>(
                definition = MediaSessionFactory.instance,
            )
            scoped<MediaSessionMetadataMapper>(
                definition = MediaMetadataDefinition,
            )
            scoped<MediaSessionCallback>(
                definition = MediaSessionDefinition,
            )
            scoped<AutomotiveRestrictionProvider>(
                definition = AutomotiveDefinition,
            )
            // Each recovery use case from here on is scoped under its own type. Repeated requests
            // during one scope reuse the same object, and whatever state it holds lasts until the
            // scope closes.
            scoped<VideoStartFallbackRecovery>(
                definition = ErrorRecoveryUseCaseDefinition,
            )
            scoped<BehindLiveWindowRecovery>(
                definition = ErrorRecoveryUseCaseEProvider,
            )
            scoped<RetryRecovery>(
                definition = ErrorRecoveryUseCaseKProvider,
            )
            scoped<ExtendedRetryRecovery>(
                definition = ErrorRecoveryUseCaseQProvider,
            )
            scoped<PlaybackRetryRecovery>(
                definition = ErrorRecoveryUseCaseFProvider,
            )
            scoped<CodecFallbackRecovery>(
                definition = ErrorRecoveryUseCaseXProvider,
            )
            scoped<InsufficientMemoryRecovery>(
                definition = RecoveryUseCaseSetFactory,
            )
            scoped<ImmediateRetryRecovery>(
                definition = RecoveryJobFactory,
            )
            scoped<PlaybackRestartRecovery>(
                definition = RecoveryHandlerFactory,
            )
            scoped<SdrFallbackRecovery>(
                definition = ScopedSdrFallbackRecoveryFactory,
            )
            scoped<DelayedRecovery>(
                definition = ScopedDelayedRecoveryFactory,
            )
            scoped<AudioRouteChangeRecovery>(
                definition = ScopedAudioRouteChangeRecoveryFactory,
            )
            scoped<AudioCodecFallbackRecovery>(
                definition = ScopedRecoveryStrategyFactory,
            )
            scoped<DrmSecurityLevelRecovery>(
                definition = ScopedDrmSecurityLevelRecoveryFactory,
            )
            // When the scope closes, onClose hands the evaluator instance to
            // ScopedRecoveryHandlerReleaser. It is the only definition in this module with a close
            // callback, so every other scoped object is simply dropped.
            scoped<ErrorRecoveryEvaluator>(
                definition = ScopedRecoveryHandlerFactory,
            ) onClose ScopedRecoveryHandlerReleaser
            // The registrar is a separate scoped type from the evaluator above. The two are
            // distinct instances, even if one is built from the other.
            scoped<ErrorRecoveryRegistrar>(
                definition = ErrorRecoveryFactory,
            )
            scoped<PlayerViewBinder>(
                definition = PlayerViewFactory.instance,
            )
            scoped<AdTechManager>(
                definition = AdTechManagerFactory.instance,
            )
            scoped<PlayerPluginManager>(
                definition = TimelineManagerFactory.instance,
            )
            scoped<TimelineManagerController>(
                definition = TimelineManagerDefinition,
            )
            scoped<VodContentState>(
                definition = TimelineManagerStoreDefinition,
            )
            // This is a factory, so each resolution yields a new publisher factory rather than one
            // shared across the scope.
            factory<TimedMetadataPublisherFactory>(
                definition = ManifestMetadataDefinition,
            )
            // A single listener registry per scope, so listeners added through one injected
            // reference are held by the same object that other holders see.
            scoped<AnalyticsListenerRegistry>(
                definition = ExoPlayerHolderDefinition,
            )
            // This entry is qualified by MediaCodecSelector and bound both to that Media3
            // interface and to its own type. Code asking for a codec selector therefore receives
            // this decoder-preference instance.
            scoped<PreferredDecoderSelector>(
                qualifier = named<MediaCodecSelector>(),
                definition = ExoPlayerNotificationDefinition,
            ) binds arrayOf(
                MediaCodecSelector::class,
                PreferredDecoderSelector::class,
            )
            // Binding to Media3's RenderersFactory interface means code that asks for the
            // interface receives this same scoped DefaultRenderersFactory.
            scoped<DefaultRenderersFactory>(
                definition = PlayerFactory,
            ) binds arrayOf(
                RenderersFactory::class,
            )
            // Binding to CmcdConfiguration.Factory lets Media3-facing code resolve the interface
            // and get this scoped implementation.
            scoped<CmcdConfigurationFactory>(
                definition = EventsSourceFactory,
            ) binds arrayOf(
                CmcdConfiguration.Factory::class,
            )
            // The load error policy is scoped, so every media source built in this scope that
            // injects it shares one policy object.
            scoped<ProtocolTolerantLoadErrorPolicy>(
                definition = ExoStateHolderFactory,
            )
            scoped<KeyStatusMonitor>(
                definition = DrmManagerFactory,
            )
            // The two preference types here have separate definitions and are not bound to each
            // other, so each resolves to its own scoped instance.
            scoped<TrackPreferences>(
                definition = PreferencesFactory,
            )
            scoped<SessionTrackPreferences>(
                definition = PreferenceStoreFactory,
            )
        }
    }
}
