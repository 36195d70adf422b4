/*
 * Assembles the ExoPlayerEventHandler from seven scope dependencies: error recovery, the event
 * bus, player state, the AdTechManager as timeline update source, the position converter, the ad
 * break locator and the analytics listener registry. AdTechManagerFactory builds that
 * AdTechManager from the same converter type.
 */
package com.veltavo.player.di

import com.veltavo.player.errors.recovery.ErrorRecoveryEvaluator
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.AnalyticsListenerRegistry
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.legacy.adtech.AdTechManager
import com.veltavo.player.timeline.AdBreakLocator
import com.veltavo.player.timeline.CastAwarePositionConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal class PlaybackControllerFactory : (Scope, ParametersHolder) -> ExoPlayerEventHandler {
    companion object {
        val instance = PlaybackControllerFactory()
    }

    override fun invoke(scope: Scope, parameters: ParametersHolder): ExoPlayerEventHandler {
        // Only the event bus is looked up with a qualifier. Koin matches on type and qualifier
        // together, so every other dependency here must be registered without a qualifier.
        return ExoPlayerEventHandler(
            errorRecoveryHandler = scope.get<ErrorRecoveryEvaluator>(),
            eventBus = scope.get<EventBus>(TypeQualifier(EventBus::class)),
            playerStateManager = scope.get<PlayerStateManager>(),
            timelineUpdateEventGenerator = scope.get<AdTechManager>(),
            playerTimeConversionUtil = scope.get<CastAwarePositionConverter>(),
            playerTimelineAdUtil = scope.get<AdBreakLocator>(),
            exoPlayerAnalyticsListenerRegistry = scope.get<AnalyticsListenerRegistry>()
        )
    }
}
