package com.veltavo.player.di

import com.veltavo.player.DefaultPlayer
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.events.timeline.PlayheadTimelineEmitter
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.exoplayer.ExoTracksChangedSource
import com.veltavo.player.exoplayer.LanguageMapper
import com.veltavo.player.exoplayer.TracksChangedSource
import com.veltavo.player.playbackinfo.PlaybackInfoSource
import com.veltavo.player.pref.TrackPreferences
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.tracks.DefaultTrackSelectionStrategy
import com.veltavo.player.tracks.TrackEventRelay
import com.veltavo.player.tracks.TrackManager
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.tracks.TrackSelectionStrategy
import com.veltavo.player.tracks.audio.AudioTrackManager
import com.veltavo.player.tracks.image.ImageTrackManager
import com.veltavo.player.tracks.text.SubtitleTrack
import com.veltavo.player.tracks.text.TextTrack
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleAdapter
import com.veltavo.player.utils.session.SessionInfo
import com.veltavo.player.volume.DefaultMuteControl
import com.veltavo.player.volume.MuteControl
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Definition
import org.koin.core.definition.Kind
import org.koin.core.instance.ScopedInstanceFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import org.koin.dsl.ScopeDSL
import org.koin.dsl.binds
import org.koin.dsl.onClose

/**
 * Registers the per-session player graph into a Koin scope. Every definition here uses
 * Kind.Scoped, so each type is built once per scope instance and shared by everything resolved
 * from that same scope.
 */
object PlayerModule : Function1<ScopeDSL, Unit> {
    override fun invoke(module: ScopeDSL) {
        val rootPlayer = module.module
        val playerSessionScope = Kind.Scoped
        // The event bus is registered under the EventBus type qualifier, so an unqualified
        // get<PlayerEventListener>() would not find it. Routing every lookup through this lambda
        // keeps the qualifier in one place.
        val eventBusGetter =
            { scope: Scope ->
                scope.get<PlayerEventListener>(TypeQualifier(EventBus::class))
            }
        // The relay pulls the text, audio and image managers from the same scope, so it shares
        // their instances with anything else in the session rather than creating its own.
        val trackManagerFactory: Definition<TrackEventRelay> = { parametersHolder: ParametersHolder ->
            TrackEventRelay(
                eventListener = eventBusGetter(this),
                textTrackManager = get<TextTrack>(),
                audioTrackManager = get<AudioTrackManager>(),
                imageTracksManager = get<ImageTrackManager>(),
                lifecycleCallback = get<LifecycleObserversManager>()
            )
        }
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
        // Indexing registers the primary type. The binds call below adds the extra types that
        // resolve to this same instance, so get<TrackManager>() returns this relay.
        rootPlayer.indexPrimaryType(
            trackFactory,
        )
        (rootPlayer to trackFactory) binds arrayOf(
            TrackEventRelay::class,
            TrackManager::class
        )
        // The ExoPlayerWrapper lookup carries its own class as qualifier. Without it the
        // unqualified definition, if one exists, would be used instead.
        val volumeManagerFactory: Definition<DefaultMuteControl> = { parametersHolder: ParametersHolder ->
            val exoPlayerWrapper = get<ExoPlayerWrapper>(TypeQualifier(ExoPlayerWrapper::class))
            val eventListener = eventBusGetter(this)
            val preferenceManager = get<TrackPreferences>()
            DefaultMuteControl(
                exoPlayerWrapper = exoPlayerWrapper,
                eventListener = eventListener,
                preferenceManager = preferenceManager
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
        (rootPlayer to volumeFactory) binds arrayOf(
            DefaultMuteControl::class,
            MuteControl::class
        )

        // The strategy is stateless apart from what it holds itself, but it is still scoped, so
        // the audio and text managers receive the same instance.
        val defaultTrackProvider: Definition<TrackSelectionStrategy> = { parametersHolder: ParametersHolder ->
            DefaultTrackSelectionStrategy()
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
        // This pair is not used further. Only indexPrimaryType registers the definition, and no
        // extra bindings or close callback are attached.
        rootPlayer to factory

        val subtitleTracksDefinition =
            BeanDefinition(
                module.scopeQualifier,
                SubtitleTrack::class,
                null,
                { parametersHolder: ParametersHolder ->
                    val audioTrackManager = get<AudioTrackManager>()
                    // The subtitle track is created from the audio track list as it stands at
                    // first resolution. Later changes reach it only through the AudioTrackManager
                    // itself.
                    SubtitleTrack(audioTrackManager.audioTracks())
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
        (rootPlayer to subtitleTracksFactory) onClose {
            it?.release()
        }

        // The audio and text managers read track changes from the source qualified by
        // ExoTracksChangedSource, not from any unqualified TracksChangedSource.
        val audioTracksDefinition =
            BeanDefinition(
                module.scopeQualifier,
                AudioTrackManager::class,
                null,
                { parametersHolder: ParametersHolder ->
                    AudioTrackManager(
                        trackSourceInfo = get<TracksChangedSource>(TypeQualifier(ExoTracksChangedSource::class)),
                        castInteractor = get<CastInteractor>(),
                        trackSelectionController = get<TrackSelectionController>(),
                        trackSelectionStrategy = get<TrackSelectionStrategy>(),
                        playerEventObservables = get<PlayerEventObservables>(TypeQualifier(EventBus::class)),
                        languageMapper = get<LanguageMapper>(),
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
        (rootPlayer to audioTracksFactory) onClose {
            it?.releaseAudioTracks()
        }

        // TextTrack depends on SubtitleTrack, which in turn depends on AudioTrackManager.
        // Resolving text tracks therefore builds the audio manager first.
        val textTracksDefinition =
            BeanDefinition(
                module.scopeQualifier,
                TextTrack::class,
                null,
                { parametersHolder: ParametersHolder ->
                    TextTrack(
                        trackSourceInfo = get<TracksChangedSource>(TypeQualifier(ExoTracksChangedSource::class)),
                        castInteractor = get<CastInteractor>(),
                        trackSelectionController = get<TrackSelectionController>(),
                        trackSelectionStrategy = get<TrackSelectionStrategy>(),
                        playerEventObservables = get<PlayerEventObservables>(TypeQualifier(EventBus::class)),
                        subtitleTrack = get<SubtitleTrack>(),
                        languageMapper = get<LanguageMapper>(),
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
        (rootPlayer to textTracksFactory) onClose {
            it?.releaseTextTracks()
        }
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
        (rootPlayer to imageTracksFactory) onClose ImageTracksReleaser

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
        // This pair is not used further. The emitter is registered only under its own type, with
        // no close callback.
        rootPlayer to playheadEventsFactory

        // The player is resolved from this scope, but SessionInfo comes from a separate scope with
        // the id "playerSession". That scope must be created before the player is first requested,
        // or resolution throws PlayerException.
        val playerDefinition =
            BeanDefinition(
                module.scopeQualifier,
                DefaultPlayer::class,
                null,
                { parametersHolder: ParametersHolder ->
                    DefaultPlayer(
                        exoPlayerWrapper = get<ExoPlayerWrapper>(TypeQualifier(ExoPlayerWrapper::class)),
                        playbackInfoSource = get<PlaybackInfoSource>(TypeQualifier(PlaybackInfoSource::class)),
                        foregroundPlayer = get<PlayerLifecycleAdapter>(),
                        trackManager = get<TrackManager>(),
                        muteControl = get<MuteControl>(),
                        eventsObservable = get<PlayerEventObservables>(TypeQualifier(EventBus::class)),
                        playerEventListener = eventBusGetter(this),
                        overlayEventsProvider = get<OverlayEventsProvider>(TypeQualifier(EventBus::class)),
                        remotePlayer = get<RemotePlayer>(),
                        // Session info lives in the "playerSession" scope, which has to exist already
                        sessionInfo = (getKoin().getScopeOrNull("playerSession") ?: throw PlayerException())
                            .get<SessionInfo>(),
                        preferenceManager = get<TrackPreferences>(),
                        positionConverter = get<CastAwarePositionConverter>(),
                        adTagHandler = getOrNull(),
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
        (rootPlayer to playerFactory) binds arrayOf(
            Player::class
        )
    }
}
