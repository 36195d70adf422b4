/*
 * Assembles the lifecycle observers manager from a fixed list of seven observers, with the event
 * bus as its event consumer. Each entry is fetched as a PlayerLifecycleObserver under a qualifier,
 * so if any of the seven qualifiers has no binding of that interface, Koin throws and no manager
 * is built. Each call of the factory does all seven lookups again.
 */
package com.veltavo.player.di

import com.veltavo.player.cast.CastErrorHandler
import com.veltavo.player.events.EventBus
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.playbackinfo.PlaybackInfoSource
import com.veltavo.player.utils.connectivity.ConnectivityProvider
import com.veltavo.player.utils.integration.test.TestLifecycleObserver
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.EventBridge
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

object ObserverListFactory : (Scope, ParametersHolder) -> LifecycleObserversManager {
    override fun invoke(scope: Scope, params: ParametersHolder): LifecycleObserversManager {
        // Observers go into the manager in the listed order, from the event bridge first to the
        // playback info source last.
        return LifecycleObserversManager(
            // each observer is registered under a qualifier named after its owning type
            initialObservers = listOf(
                scope.get<PlayerLifecycleObserver>(TypeQualifier(EventBridge::class)),
                scope.get<PlayerLifecycleObserver>(TypeQualifier(TestLifecycleObserver::class)),
                scope.get<PlayerLifecycleObserver>(TypeQualifier(ExoPlayerWrapper::class)),
                scope.get<PlayerLifecycleObserver>(TypeQualifier(CastErrorHandler::class)),
                scope.get<PlayerLifecycleObserver>(TypeQualifier(ConnectivityProvider::class)),
                scope.get<PlayerLifecycleObserver>(TypeQualifier(ExoPlayerEventHandler::class)),
                scope.get<PlayerLifecycleObserver>(TypeQualifier(PlaybackInfoSource::class))
            ),
            eventConsumer = scope.get(TypeQualifier(EventBus::class)),
        )
    }
}
