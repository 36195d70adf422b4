/*
 * Koin definition that builds the ExoPlayerWrapper from ten collaborators: event handling,
 * seeking, casting, time conversion, playback stop handling, the media session, analytics and
 * captions. Each get call runs when the definition is invoked, so each of these types needs a
 * definition in a loaded module.
 */
package com.veltavo.player.di

import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.AnalyticsListenerRegistry
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.exoplayer.SeekRequestRelay
import com.veltavo.player.mediasession.MediaSessionCallback
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.utils.ClosedCaptionsManagerWrapper
import com.veltavo.player.utils.playback.PlaybackEventListener
import org.koin.core.definition.Definition
import org.koin.core.qualifier.qualifier

/**
 * The event handler is fetched under its own type qualifier, and both event interfaces under the
 * EventBus qualifier, so unqualified bindings of those types will not match. MediaSessionCallback
 * is resolved first through its own definition, which in turn pulls in CastAwarePositionConverter.
 */
internal val ExoPlayerControllerDefinition: Definition<ExoPlayerWrapper> = {
    ExoPlayerWrapper(
        exoPlayerEventHandler = get<ExoPlayerEventHandler>(qualifier<ExoPlayerEventHandler>()),
        seekMediator = get<SeekRequestRelay>(),
        castInteractor = get<CastInteractor>(),
        playerTimeConversionUtil = get<CastAwarePositionConverter>(),
        playbackStoppedUseCase = get<PlaybackEventListener>(),
        mediaSessionWrapper = get<MediaSessionCallback>(),
        eventConsumer = get<PlayerEventObservables>(qualifier<EventBus>()),
        eventPublisher = get<PlayerEventListener>(qualifier<EventBus>()),
        exoPlayerAnalyticsListenerRegistry = get<AnalyticsListenerRegistry>(),
        closedCaptionsManagerWrapper = get<ClosedCaptionsManagerWrapper>()
    )
}
