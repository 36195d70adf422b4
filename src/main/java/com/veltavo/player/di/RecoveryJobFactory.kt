/*
 * Builds the immediate retry recovery use case. It uses the player wrapper and the event bus from
 * their type qualifiers, plus the unqualified state manager and error recovery registrar. Its
 * inputs are the same as those of the playback restart recovery factory.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.ImmediateRetryRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object RecoveryJobFactory : (Scope, ParametersHolder) -> ImmediateRetryRecovery {
    override fun invoke(scope: Scope, params: ParametersHolder): ImmediateRetryRecovery {
        val exoPLayer = scope.get<ExoPlayerWrapper>(TypeQualifier(ExoPlayerWrapper::class))
        // The event bus binding is read through its PlayerEventObservables type and passed on as
        // the event consumer.
        val eventObservables = scope.get<PlayerEventObservables>(TypeQualifier(EventBus::class))
        val stateManager = scope.get<PlayerStateManager>()
        val recoveryManager = scope.get<ErrorRecoveryRegistrar>()

        // The registrar is passed under the errorRecoveryUseCaseRegistrar name, next to the other
        // lookups.
        return ImmediateRetryRecovery(
            exoPlayerWrapper = exoPLayer,
            errorRecoveryUseCaseRegistrar = recoveryManager,
            eventConsumer = eventObservables,
            playerStateManager = stateManager,
        )
    }
}
