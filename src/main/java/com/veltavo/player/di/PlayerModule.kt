/*
 * Declares the player's dependency graph for Koin. The Module overload registers app-wide
 * definitions in the root scope through two helpers: single keeps one instance, and factory builds
 * a new one per lookup. The ScopeDSL overload declares per-scope definitions: each BeanDefinition
 * carries the scope's qualifier and Kind.Scoped, is indexed on the owning module, and may add
 * secondary types with binds or a close callback with onClose. Resolving DefaultPlayer pulls in
 * most of the other scoped objects, since its definition asks for the track relay and mute control
 * and, through them, the managers behind them.
 */
package com.veltavo.player.di

import android.content.SharedPreferences
import android.os.Handler
import android.view.LayoutInflater
import com.veltavo.player.DefaultPlayer
import com.veltavo.player.capabilities.CapabilitiesProviderImpl
import com.veltavo.player.capabilities.CodecCapabilityReader
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.capabilities.DeviceCapabilitiesProvider
import com.veltavo.player.capabilities.HdrCapabilitiesManager
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.di.playerScopeQualifier
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.playbackinfo.capabilities.CapabilitiesProvider
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.events.timeline.PlayheadTimelineEmitter
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.exoplayer.LanguageMapper
import com.veltavo.player.exoplayer.SeekRequestRelay
import com.veltavo.player.exoplayer.TracksChangedSource
import com.veltavo.player.exoplayer.VolumeAwarePlayerListener
import com.veltavo.player.manifest.metadata.ManifestMetadataConverterFactory
import com.veltavo.player.manifest.timeline.TimelinePositionResolver
import com.veltavo.player.playbackinfo.PlaybackInfoSource
import com.veltavo.player.pref.TrackPreferences
import com.veltavo.player.remoteconfig.RemoteConfigRepository
import com.veltavo.player.remoteconfig.RemoteConfigService
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.tracks.TrackMatcher
import com.veltavo.player.tracks.TrackEventRelay
import com.veltavo.player.tracks.TrackSelectionCallback
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.tracks.TrackSelectionStrategy
import com.veltavo.player.tracks.audio.AudioTrackManager
import com.veltavo.player.tracks.image.ImageTrackManager
import com.veltavo.player.tracks.text.SubtitleTrack
import com.veltavo.player.tracks.text.TextTrack
import com.veltavo.player.utils.AppContextHolder
import com.veltavo.player.utils.ApplicationInfoHelper
import com.veltavo.player.utils.ResourcesWrapper
import com.veltavo.player.utils.connectivity.ConnectivityManagerWrapper
import com.veltavo.player.utils.hdmi.mode.HdmiModeDetector2
import com.veltavo.player.utils.lifecycle.LifecycleObserver
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleAdapter
import com.veltavo.player.utils.session.SessionInfo
import com.veltavo.player.volume.DefaultMuteControl
import com.veltavo.player.volume.MuteControl
import io.reactivex.Scheduler
import kotlin.reflect.KClass
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.KoinDefinition
import org.koin.core.definition.Definition
import org.koin.core.definition.Kind
import org.koin.core.instance.ScopedInstanceFactory
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.qualifier.StringQualifier
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import org.koin.dsl.ScopeDSL
import org.koin.dsl.binds
import org.koin.dsl.onClose

/**
 * The opt-in is needed because the helpers below call internal Koin API: the BeanDefinition
 * constructor, indexPrimaryType and prepareForCreationAtStart.
 */
@OptIn(KoinInternalApi::class)
object PlayerModule : Function1<Module, Unit> {
    /**
     * Taking a Module as its only argument lets the object stand as a module body.
     */
    public override fun invoke(module: Module): Unit {
        // Declares the scope named by playerScopeQualifier and lets PlayerDiModule add its
        // definitions; values there live only as long as each scope instance.
        module.scope(playerScopeQualifier, PlayerDiModule)
        // The remote configuration repository and service are singletons, so every lookup across
        // the app shares one instance of each.
        single(module, RemoteConfigRepository::class, null, RemoteConfigFactory)
        single(module, RemoteConfigService::class, null, RemoteConfigServiceFactory)
        // Gson is a factory, so each lookup builds a new instance.
        factory(module, com.google.gson.Gson::class, null, GsonFactory)
        // The SDK version can be reached only with androidSdkVersionQualifier; because it is a
        // factory, SdkVersionFactory runs again on each lookup.
        factory(module, Int::class.javaObjectType.kotlin, androidSdkVersionQualifier, SdkVersionFactory)
        // Qualified because other schedulers may share the Scheduler type; lookups must pass
        // mainThreadQualifier to get this one.
        factory(module, Scheduler::class, mainThreadQualifier, AndroidSchedulerFactory)
        // The capability types below are all factories, so consumers never share state; this is
        // also why HdrCapabilitiesManagerFactory gets a new CodecCapabilityReader each time.
        factory(module, CodecCapabilityReader::class, null, CodecCapabilityReaderFactory)
        factory(module, CapabilitiesProviderImpl::class, null, CapabilitiesProviderImplFactory)
        factory(module, HdrCapabilitiesManager::class, null, HdrCapabilitiesManagerFactory)
        factory(module, DeviceCapabilitiesProvider::class, null, ScopedCapabilitiesFactory)
        // Unqualified: the capabilities providers, the DRM provider and the renderers factory all
        // look the decoder capabilities up without a qualifier.
        factory(module, DecoderCapabilityProvider::class, null, CapabilitiesFactory)
        // The inflater and Handler are also rebuilt on every lookup.
        factory(module, LayoutInflater::class, null, LayoutInflaterFactory)
        factory(module, Handler::class, null, HandlerFactory)
        // SeekRequestRelay is a root singleton, so every scope that asks for it gets the same
        // instance.
        single(module, SeekRequestRelay::class, null, ExoPlayerSingletonFactory)
        single(module, ApplicationInfoHelper::class, null, UtilsSingletonFactory)
        // A new VolumeAwarePlayerListener per lookup; nothing ties it to the player scope.
        factory(module, VolumeAwarePlayerListener::class, null, PlayerEventFactory)
        factory(module, ResourcesWrapper::class, null, ScopedUtilsFactory)
        factory(module, HdmiModeDetector2::class, null, HdmiModeFactory)
        factory(module, ConnectivityManagerWrapper::class, null, ConnectivityFactory)
        // The lifecycle observer, app context holder and shared preferences are singletons kept
        // for the life of the Koin instance.
        single(module, LifecycleObserver::class, null, LifecycleObserverFactory)
        single(module, AppContextHolder::class, null, AppContextFactory)
        single(module, SharedPreferences::class, null, SharedPreferencesFactory)
        // Fully qualified to keep the media3 MediaSource apart from the other imports above.
        factory(module, androidx.media3.exoplayer.source.MediaSource::class, null, VideoPlayerSourceFactory)
        // The manifest metadata converter and timeline position resolver are built fresh on every
        // lookup.
        factory(module, ManifestMetadataConverterFactory::class, null, ManifestMetadataFactory)
        factory(module, TimelinePositionResolver::class, null, ManifestTimelineFactory)
    }

    // Registers a singleton definition in the root scope; it is also prepared for eager creation when the module is created at start
    private fun <T : Any> single(
        module: Module,
        type: KClass<T>,
        qualifier: Qualifier?,
        definition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, T>
    ) {
        // _root_ is Koin's root scope name, so the definition lives in the root scope.
        // SingleInstanceFactory with Kind.Singleton makes the first lookup create the value and
        // later lookups return it.
        val instanceFactory = SingleInstanceFactory(
            BeanDefinition(
                StringQualifier("_root_"), type, qualifier, definition, Kind.Singleton, emptyList()
            )
        )
        // Indexing by primary type makes the definition findable by type plus qualifier; the empty
        // list means no secondary types.
        module.indexPrimaryType(instanceFactory)
        // _createdAtStart is internal to Module, hence the suppression; when it is set, the single
        // is queued to be built eagerly as modules load instead of on first lookup.
        if (@Suppress("INVISIBLE_REFERENCE") module._createdAtStart) {
            module.prepareForCreationAtStart(instanceFactory)
        }
    }

    // Registers a factory definition in the root scope; a new instance is created on every lookup
    private fun <T : Any> factory(
        module: Module,
        type: KClass<T>,
        qualifier: Qualifier?,
        definition: Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, T>
    ) {
        // Works like single but uses FactoryInstanceFactory and Kind.Factory, and is never queued
        // for eager creation.
        val instanceFactory = FactoryInstanceFactory(
            BeanDefinition(
                StringQualifier("_root_"), type, qualifier, definition, Kind.Factory, emptyList()
            )
        )
        module.indexPrimaryType(instanceFactory)
    }

    /**
     * Declares the player-scope definitions, each by the same steps: a BeanDefinition with the
     * scope's qualifier and Kind.Scoped, wrapped in a ScopedInstanceFactory so each scope instance
     * keeps one value, indexed on the owning module, then optional secondary types or a close
     * callback.
     */
    operator fun invoke(module: ScopeDSL) {
        // Definitions are indexed on the Module that owns this scope declaration.
        val rootPlayer = module.module
        // Kind.Scoped means one instance per scope instance, dropped when that scope closes.
        val playerSessionScope = Kind.Scoped
        // Shared helper so every definition gets the event listener through the same
        // EventBus-qualified lookup, made from whichever scope is passed in.
        val eventBusGetter =
            { scope: Scope ->
                scope.get<PlayerEventListener>(TypeQualifier(EventBus::class))
            }
        // Definition is an extension lambda on Scope, so this is the resolving scope and bare get
        // calls resolve from it. Building the relay resolves the text, audio and image managers;
        // the text manager in turn needs SubtitleTrack, which needs the audio manager.
        val trackManagerFactory: Definition<TrackEventRelay> = { parametersHolder: ParametersHolder ->
            TrackEventRelay(
                eventPublisher = eventBusGetter(this),
                textTrackManager = get<TextTrack>(),
                audioTrackManager = get<AudioTrackManager>(),
                imageTrackManager = get<ImageTrackManager>(),
                lifecycleObserversManager = get<LifecycleObserversManager>()
            )
        }
        // Tagging the definition with the scope's qualifier makes it resolve inside that scope; it
        // starts with no secondary types.
        val trackDefinition =
            BeanDefinition(
                module.scopeQualifier,
                TrackEventRelay::class,
                null,
                trackManagerFactory,
                playerSessionScope,
                emptyList(),
            )
        val trackFactory =
            ScopedInstanceFactory(
                trackDefinition,
            )
        rootPlayer.indexPrimaryType(
            trackFactory,
        )
        // The secondary types make the same scoped relay answer lookups of TrackSelectionCallback,
        // which is how DefaultPlayer receives it as trackControls.
        KoinDefinition(rootPlayer, trackFactory) binds arrayOf(
            TrackEventRelay::class,
            TrackSelectionCallback::class
        )
        // ExoPlayerWrapper is looked up with its own type as qualifier; an unqualified lookup
        // would not match that definition.
        val volumeManagerFactory: Definition<DefaultMuteControl> = { parametersHolder: ParametersHolder ->
            val exoPlayerWrapper = get<ExoPlayerWrapper>(TypeQualifier(ExoPlayerWrapper::class))
            val eventListener = eventBusGetter(this)
            val preferenceManager = get<TrackPreferences>()
            DefaultMuteControl(
                exoPlayerWrapper = exoPlayerWrapper,
                eventPublisher = eventListener,
                playerUserPreferenceManager = preferenceManager
            )
        }
        val volumeDefinition =
            BeanDefinition(
                module.scopeQualifier,
                DefaultMuteControl::class,
                null,
                volumeManagerFactory,
                playerSessionScope,
                emptyList(),
            )
        val volumeFactory =
            ScopedInstanceFactory(
                volumeDefinition,
            )
        rootPlayer.indexPrimaryType(
            volumeFactory,
        )
        // Binding MuteControl gives DefaultPlayer's volumeControls this same scoped
        // DefaultMuteControl.
        KoinDefinition(rootPlayer, volumeFactory) binds arrayOf(
            DefaultMuteControl::class,
            MuteControl::class
        )

        // A single TrackMatcher per scope serves as the TrackSelectionStrategy for both the audio
        // and the text manager.
        val defaultTrackProvider: Definition<TrackSelectionStrategy> = { parametersHolder: ParametersHolder ->
            TrackMatcher()
        }
        val definition =
            BeanDefinition(
                module.scopeQualifier,
                TrackSelectionStrategy::class,
                null,
                defaultTrackProvider,
                playerSessionScope,
                emptyList(),
            )
        val factory =
            ScopedInstanceFactory(
                definition,
            )
        rootPlayer.indexPrimaryType(
            factory,
        )
        KoinDefinition(rootPlayer, factory)

        val subtitleTracksDefinition =
            BeanDefinition(
                module.scopeQualifier,
                SubtitleTrack::class,
                null,
                { parametersHolder: ParametersHolder ->
                    val audioTrackManager = get<AudioTrackManager>()
                    // Creating SubtitleTrack first creates or reuses the scope's AudioTrackManager
                    // and passes in the result of its trackSelectionChanges, so the audio manager
                    // must resolve whenever subtitles do.
                    SubtitleTrack(audioTrackManager.trackSelectionChanges())
                },
                playerSessionScope,
                emptyList(),
            )
        val subtitleTracksFactory =
            ScopedInstanceFactory(
                subtitleTracksDefinition,
            )
        rootPlayer.indexPrimaryType(
            subtitleTracksFactory,
        )
        // On scope close Koin hands over the scoped value as nullable, so clear is skipped when it
        // is null.
        KoinDefinition(rootPlayer, subtitleTracksFactory) onClose {
            it?.clear()
        }

        // The audio and text managers read track changes from the source qualified by
        // ExoPlayerEventHandler (the handler bound as TracksChangedSource), not from any unqualified TracksChangedSource.
        val audioTracksDefinition =
            BeanDefinition(
                module.scopeQualifier,
                AudioTrackManager::class,
                null,
                { parametersHolder: ParametersHolder ->
                    AudioTrackManager(
                        exoTrackReporterContract = get<TracksChangedSource>(TypeQualifier(ExoPlayerEventHandler::class)),
                        castInteractor = get<CastInteractor>(),
                        exoPlayerTrackSelector = get<TrackSelectionController>(),
                        trackSelector = get<TrackSelectionStrategy>(),
                        eventConsumer = get<PlayerEventObservables>(TypeQualifier(EventBus::class)),
                        exoPlayerTrackLanguageStore = get<LanguageMapper>(),
                        trackPreferences = get<TrackPreferences>(),
                    )
                },
                playerSessionScope,
                emptyList(),
            )
        val audioTracksFactory =
            ScopedInstanceFactory(
                audioTracksDefinition,
            )
        rootPlayer.indexPrimaryType(
            audioTracksFactory,
        )
        // Closing the scope releases the audio manager; the null check covers the nullable value
        // the callback receives.
        KoinDefinition(rootPlayer, audioTracksFactory) onClose {
            it?.release()
        }

        // TextTrack needs SubtitleTrack, so resolving text tracks also builds AudioTrackManager
        // through it; it receives the same per-scope TrackSelectionStrategy as the audio manager.
        val textTracksDefinition =
            BeanDefinition(
                module.scopeQualifier,
                TextTrack::class,
                null,
                { parametersHolder: ParametersHolder ->
                    TextTrack(
                        exoTrackReporterContract = get<TracksChangedSource>(TypeQualifier(ExoPlayerEventHandler::class)),
                        castInteractor = get<CastInteractor>(),
                        exoPlayerTrackSelector = get<TrackSelectionController>(),
                        trackSelector = get<TrackSelectionStrategy>(),
                        eventConsumer = get<PlayerEventObservables>(TypeQualifier(EventBus::class)),
                        subtitleTrack = get<SubtitleTrack>(),
                        exoPlayerTrackLanguageStore = get<LanguageMapper>(),
                        trackPreferences = get<TrackPreferences>(),
                    )
                },
                playerSessionScope,
                emptyList(),
            )
        val textTracksFactory =
            ScopedInstanceFactory(
                textTracksDefinition,
            )
        rootPlayer.indexPrimaryType(
            textTracksFactory,
        )
        // The text manager is released when the scope closes, and skipped when null.
        KoinDefinition(rootPlayer, textTracksFactory) onClose {
            it?.release()
        }
        // ImageTrackManager is built by ImageTracksScopeFactory from the resolving scope.
        val imageTracksDefinition =
            BeanDefinition(
                module.scopeQualifier,
                ImageTrackManager::class,
                null,
                ImageTracksScopeFactory,
                playerSessionScope,
                emptyList(),
            )
        val imageTracksFactory =
            ScopedInstanceFactory(
                imageTracksDefinition,
            )
        rootPlayer.indexPrimaryType(
            imageTracksFactory,
        )
        // ImageTracksReleaser resets the manager when the scope closes.
        KoinDefinition(rootPlayer, imageTracksFactory) onClose ImageTracksReleaser

        // The playhead emitter has no close callback, so this definition does nothing to it when
        // the scope closes.
        val playheadEventsDefinition =
            BeanDefinition(
                module.scopeQualifier,
                PlayheadTimelineEmitter::class,
                null,
                TimelineEventsScopeFactory,
                playerSessionScope,
                emptyList(),
            )
        val playheadEventsFactory =
            ScopedInstanceFactory(
                playheadEventsDefinition,
            )
        rootPlayer.indexPrimaryType(
            playheadEventsFactory,
        )
        KoinDefinition(rootPlayer, playheadEventsFactory)

        // DefaultPlayer's trackControls and volumeControls reach the relay and the mute control
        // through their bound types. Session info is taken from the scope with id playerSession on
        // the Koin instance, not from the resolving scope, and resolution throws PlayerException
        // when that scope is missing. loadInterruptCallback uses getOrNull, so it stays null when
        // no definition matches.
        val playerDefinition =
            BeanDefinition(
                module.scopeQualifier,
                DefaultPlayer::class,
                null,
                { parametersHolder: ParametersHolder ->
                    DefaultPlayer(
                        exoPlayerWrapper = get<ExoPlayerWrapper>(TypeQualifier(ExoPlayerWrapper::class)),
                        mediaItemResolver = get<PlaybackInfoSource>(TypeQualifier(PlaybackInfoSource::class)),
                        containerLifecycleManager = get<PlayerLifecycleAdapter>(),
                        trackControls = get<TrackSelectionCallback>(),
                        volumeControls = get<MuteControl>(),
                        events = get<PlayerEventObservables>(TypeQualifier(EventBus::class)),
                        eventPublisher = eventBusGetter(this),
                        overlayEvents = get<OverlayEventsProvider>(TypeQualifier(EventBus::class)),
                        castSenderController = get<RemotePlayer>(),
                        // Session info lives in the "playerSession" scope, which has to exist already
                        playbackSessionIdProvider = (getKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
                            .get<SessionInfo>(),
                        playerUserPreferenceManager = get<TrackPreferences>(),
                        playerTimeConversionUtil = get<CastAwarePositionConverter>(),
                        loadInterruptCallback = getOrNull(),
                    )
                },
                playerSessionScope,
                emptyList(),
            )
        val playerFactory =
            ScopedInstanceFactory(
                playerDefinition,
            )
        rootPlayer.indexPrimaryType(
            playerFactory
        )
        // Binding Player lets callers ask for the interface and get this scope's DefaultPlayer.
        KoinDefinition(rootPlayer, playerFactory) binds arrayOf(
            Player::class
        )
    }
}
