/*
 * Builds the PlayerPluginManager that PlayerViewFactory resolves, from nine scope dependencies.
 * Three are event-bus views under the EventBus type qualifier: player events, overlay events and
 * the event publisher. The rest are the timeline controller, the VOD content state, the lifecycle
 * observer manager, the seek relay, the qualified ExoPlayerWrapper and the AdTechManager. If Koin
 * finds no definition for any one of them, the whole build fails.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.exoplayer.SeekRequestRelay
import com.veltavo.player.legacy.adtech.AdTechManager
import com.veltavo.player.plugin.PlayerPluginManager
import com.veltavo.player.timelinemanager.TimelineManagerController
import com.veltavo.player.timelinemanager.VodContentState
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal class TimelineManagerFactory :
    (Scope, ParametersHolder) -> PlayerPluginManager {
    companion object {
        val instance = TimelineManagerFactory()
    }

    override fun invoke(scope: Scope, parameters: ParametersHolder): PlayerPluginManager {
        // Dependencies are resolved in the order listed here, not in constructor order.
        return PlayerPluginManager(
            playerEvents = scope.get<PlayerEventObservables>(TypeQualifier(EventBus::class)),
            overlayEvents = scope.get<OverlayEventsProvider>(TypeQualifier(EventBus::class)),
            timelineManagerController = scope.get<TimelineManagerController>(),
            timelineManagerFeatureConfigProvider = scope.get<VodContentState>(),
            lifecycleObserversManager = scope.get<LifecycleObserversManager>(),
            seekMediator = scope.get<SeekRequestRelay>(),
            eventPublisher = scope.get<PlayerEventListener>(TypeQualifier(EventBus::class)),
            exoPlayerWrapper = scope.get<ExoPlayerWrapper>(TypeQualifier(ExoPlayerWrapper::class)),
            timelineUpdateEventGenerator = scope.get<AdTechManager>()
        )
    }
}
