/*
 * Supplies PlaybackRetryRecovery with the same four dependencies the E, K and Q providers use: the
 * qualified ExoPlayerWrapper and EventBus bindings, plus the unqualified state manager and
 * registrar.
 */
package com.veltavo.player.di

import com.veltavo.player.errors.recovery.usecases.PlaybackRetryRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ErrorRecoveryUseCaseFProvider : Function2<Scope, ParametersHolder, PlaybackRetryRecovery> {
    /**
     * The TypeQualifier arguments must match the qualifiers used when the wrapper and event bus
     * were declared, or resolution fails.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): PlaybackRetryRecovery =
        PlaybackRetryRecovery(
            exoPlayerWrapper = p1.get(qualifier = TypeQualifier(ExoPlayerWrapper::class), parameters = null),
            eventConsumer = p1.get(qualifier = TypeQualifier(EventBus::class), parameters = null),
            playerStateManager = p1.get(qualifier = null, parameters = null),
            errorRecoveryUseCaseRegistrar = p1.get(qualifier = null, parameters = null),
        )
}
