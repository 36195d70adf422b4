/*
 * Builds the playback restart recovery use case from four scope dependencies. The player wrapper
 * and the event bus come from their type qualifiers, while the state manager and the error
 * recovery registrar are unqualified. It is handed the same inputs the immediate retry factory
 * uses.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.PlaybackRestartRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object RecoveryHandlerFactory : (Scope, ParametersHolder) -> PlaybackRestartRecovery {
    override fun invoke(scope: Scope, params: ParametersHolder): PlaybackRestartRecovery {
        val exoPLayer = scope.get<ExoPlayerWrapper>(TypeQualifier(ExoPlayerWrapper::class))
        // This is fetched as PlayerEventObservables under the EventBus qualifier, so the binding
        // there must be of that type.
        val eventObservables = scope.get<PlayerEventObservables>(TypeQualifier(EventBus::class))
        val stateManager = scope.get<PlayerStateManager>()
        val recoveryManager = scope.get<ErrorRecoveryRegistrar>()

        // The values are passed by name, so the order of the lookups above does not have to match
        // the constructor.
        return PlaybackRestartRecovery(
            exoPlayerWrapper = exoPLayer,
            errorRecoveryUseCaseRegistrar = recoveryManager,
            eventConsumer = eventObservables,
            playerStateManager = stateManager,
        )
    }
}
