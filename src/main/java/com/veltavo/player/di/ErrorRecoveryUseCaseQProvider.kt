/*
 * Wires an ExtendedRetryRecovery from four scope lookups that match the RetryRecovery provider
 * argument for argument. Both use cases therefore receive the same wrapper, event consumer, state
 * manager and registrar instances wherever those are registered as singles.
 */
package com.veltavo.player.di

import com.veltavo.player.errors.recovery.usecases.ExtendedRetryRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ErrorRecoveryUseCaseQProvider : Function2<Scope, ParametersHolder, ExtendedRetryRecovery> {
    /**
     * No runtime parameters are consumed.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): ExtendedRetryRecovery =
        ExtendedRetryRecovery(
            exoPlayerWrapper = p1.get(qualifier = TypeQualifier(ExoPlayerWrapper::class), parameters = null),
            eventConsumer = p1.get(qualifier = TypeQualifier(EventBus::class), parameters = null),
            playerStateManager = p1.get(qualifier = null, parameters = null),
            errorRecoveryUseCaseRegistrar = p1.get(qualifier = null, parameters = null),
        )
}
