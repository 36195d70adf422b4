/*
 * Wires an AudioRouteChangeRecovery from five scope lookups. The ExoPlayerWrapper and
 * PlayerEventObservables are fetched under type qualifiers, while the registrar, state manager and
 * track selection controller are fetched without one. The first two values go in by position and
 * the rest by parameter name.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.AudioRouteChangeRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.TrackSelectionController
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ScopedAudioRouteChangeRecoveryFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, AudioRouteChangeRecovery> {
    /**
     * The PlayerEventObservables lookup uses TypeQualifier(EventBus::class), so it returns the
     * instance registered under the EventBus qualifier rather than an unqualified
     * PlayerEventObservables binding. Dropping the qualifier would select a different definition
     * or fail.
     */
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): AudioRouteChangeRecovery {
        // The third constructor argument keeps its default value
        return AudioRouteChangeRecovery(
            scope.get(
                ExoPlayerWrapper::class,
                TypeQualifier(ExoPlayerWrapper::class),
                null
            ),
            scope.get(
                ErrorRecoveryRegistrar::class,
                null,
                null
            ),
            eventConsumer = scope.get(
                PlayerEventObservables::class,
                TypeQualifier(EventBus::class),
                null
            ),
            playerStateManager = scope.get(
                PlayerStateManager::class,
                null,
                null
            ),
            trackSelectorWrapper = scope.get(
                TrackSelectionController::class,
                null,
                null
            )
        )
    }
}
