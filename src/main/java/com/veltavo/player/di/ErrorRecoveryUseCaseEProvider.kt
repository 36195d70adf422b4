/*
 * Constructs a BehindLiveWindowRecovery use case from the scope. The player wrapper and event
 * consumer are looked up by type qualifier, while the player state manager and the use case
 * registrar are resolved unqualified.
 */
package com.veltavo.player.di

import com.veltavo.player.errors.recovery.usecases.BehindLiveWindowRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ErrorRecoveryUseCaseEProvider : Function2<Scope, ParametersHolder, BehindLiveWindowRecovery> {
    /**
     * If any of the four lookups has no matching binding, Koin throws here, so no partly built
     * object is returned.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): BehindLiveWindowRecovery =
        BehindLiveWindowRecovery(
            exoPlayerWrapper = p1.get(qualifier = TypeQualifier(ExoPlayerWrapper::class), parameters = null),
            eventConsumer = p1.get(qualifier = TypeQualifier(EventBus::class), parameters = null),
            playerStateManager = p1.get(qualifier = null, parameters = null),
            errorRecoveryUseCaseRegistrar = p1.get(qualifier = null, parameters = null),
        )
}
