/*
 * Koin definition that assembles MediaSessionCallback from a session factory, cast-aware time
 * conversion, metadata mapping, the event publisher, playback config, automotive restrictions and
 * the Android Context.
 */
package com.veltavo.player.di

import com.veltavo.player.automotive.AutomotiveRestrictionProvider
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.events.EventBus
import com.veltavo.player.mediasession.MediaSessionCallback
import com.veltavo.player.mediasession.MediaSessionFactory
import com.veltavo.player.mediasession.metadata.MediaSessionMetadataMapper
import com.veltavo.player.timeline.CastAwarePositionConverter
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import org.koin.core.qualifier.qualifier

/**
 * Only the event publisher is qualified, by the EventBus type; the other dependencies resolve by
 * type alone. androidContext() requires the Context to have been supplied when Koin was started,
 * otherwise creation fails.
 */
internal val MediaSessionDefinition: Definition<MediaSessionCallback> =
    {
        MediaSessionCallback(
            mediaSessionProvider = get<MediaSessionFactory>(),
            playerTimeConversionUtil = get<CastAwarePositionConverter>(),
            metadataMapper = get<MediaSessionMetadataMapper>(),
            eventPublisher = get<PlayerEventListener>(qualifier<EventBus>()),
            playerConfig = get<PlaybackConfig>(),
            automotiveVideoRestrictionProvider = get<AutomotiveRestrictionProvider>(),
            context = androidContext()
        )
    }
