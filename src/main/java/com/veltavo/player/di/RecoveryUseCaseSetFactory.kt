/*
 * Builds the insufficient memory recovery use case. It takes the player wrapper, the event bus,
 * the state manager and the error recovery registrar, the same as the other recovery factories. It
 * also takes the track selection controller, so this case can work on track selection as well as
 * on playback state.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.InsufficientMemoryRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.TrackSelectionController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object RecoveryUseCaseSetFactory : (Scope, ParametersHolder) -> InsufficientMemoryRecovery {
    override fun invoke(scope: Scope, params: ParametersHolder): InsufficientMemoryRecovery {
        val exoPLayer = scope.get<ExoPlayerWrapper>(TypeQualifier(ExoPlayerWrapper::class))
        // The EventBus-qualified binding is fetched as PlayerEventObservables.
        val eventObservables = scope.get<PlayerEventObservables>(TypeQualifier(EventBus::class))
        val stateManager = scope.get<PlayerStateManager>()
        val recoveryManager = scope.get<ErrorRecoveryRegistrar>()
        // This unqualified lookup is the one input the other recovery factories do not use.
        val tracksController = scope.get<TrackSelectionController>()

        return InsufficientMemoryRecovery(
            exoPlayerWrapper = exoPLayer,
            errorRecoveryUseCaseRegistrar = recoveryManager,
            eventConsumer = eventObservables,
            playerStateManager = stateManager,
            trackSelectorWrapper = tracksController,
        )
    }
}
