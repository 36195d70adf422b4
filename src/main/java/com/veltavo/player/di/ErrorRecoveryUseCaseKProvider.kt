/*
 * Creates a RetryRecovery by taking the player wrapper and event consumer from their
 * type-qualified bindings and the state manager and recovery registrar from unqualified ones. The
 * parameter holder is not read.
 */
package com.veltavo.player.di

import com.veltavo.player.errors.recovery.usecases.RetryRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ErrorRecoveryUseCaseKProvider : Function2<Scope, ParametersHolder, RetryRecovery> {
    /**
     * Each call builds a new RetryRecovery; whether one instance is shared depends on how this
     * factory is registered in the module.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): RetryRecovery =
        RetryRecovery(
            exoPlayerWrapper = p1.get(qualifier = TypeQualifier(ExoPlayerWrapper::class), parameters = null),
            eventConsumer = p1.get(qualifier = TypeQualifier(EventBus::class), parameters = null),
            playerStateManager = p1.get(qualifier = null, parameters = null),
            errorRecoveryUseCaseRegistrar = p1.get(qualifier = null, parameters = null),
        )
}
