package com.veltavo.player.di

import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ManifestEventSource
import com.veltavo.player.timeline.AdBreakLocator
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.tracks.image.ImageTrackManager
import discovery.koin.core.parameter.a

/**
 * Builds one ImageTrackManager from player-scope dependencies; the listener is looked up with the
 * EventBus qualifier, and the others by type only.
 */
internal object ImageTracksScopeFactory : Function2<discovery.koin.core.scope.a, a, ImageTrackManager> {
    override fun invoke(scope: discovery.koin.core.scope.a, params: a): ImageTrackManager {
        // Argument order must match the constructor: listener, manifest source, position
        // converter, then ad break locator.
        return ImageTrackManager(scope.g(PlayerEventListener::class, discovery.koin.core.qualifier.d(EventBus::class), null), scope.g(ManifestEventSource::class, null, null), scope.g(CastAwarePositionConverter::class, null, null), scope.g(AdBreakLocator::class, null, null))
    }
}
