/*
 * Constructs an SdrFallbackRecovery from the ExoPlayerWrapper, registrar, event observables,
 * player state manager and track selection controller resolved from the Koin scope, matching the
 * DRM security level factory argument for argument.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.SdrFallbackRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.TrackSelectionController
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ScopedSdrFallbackRecoveryFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, SdrFallbackRecovery> {
    /**
     * The first two arguments are matched by position, so the wrapper must stay first and the
     * registrar second. The last three are named and could be reordered without changing which
     * parameter receives them. Two lookups carry type qualifiers and must match how those
     * definitions were registered.
     */
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): SdrFallbackRecovery {
        // The third constructor argument keeps its default value
        return SdrFallbackRecovery(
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
