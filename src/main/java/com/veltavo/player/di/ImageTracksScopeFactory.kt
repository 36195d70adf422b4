/*
 * Koin definition that builds the per-scope ImageTrackManager from four dependencies pulled out of
 * the scope resolving it.
 */
package com.veltavo.player.di

import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ManifestEventSource
import com.veltavo.player.timeline.AdBreakLocator
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.tracks.image.ImageTrackManager
import org.koin.core.parameter.ParametersHolder

internal object ImageTracksScopeFactory : Function2<org.koin.core.scope.Scope, ParametersHolder, ImageTrackManager> {
    override fun invoke(scope: org.koin.core.scope.Scope, params: ParametersHolder): ImageTrackManager {
        // The event listener is looked up with the EventBus type qualifier, so it gets the bus
        // registered as PlayerEventListener; the manifest source, position converter and ad-break
        // locator are unqualified lookups.
        return ImageTrackManager(scope.get(PlayerEventListener::class, org.koin.core.qualifier.TypeQualifier(EventBus::class), null), scope.get(ManifestEventSource::class, null, null), scope.get(CastAwarePositionConverter::class, null, null), scope.get(AdBreakLocator::class, null, null))
    }
}
