/*
 * Assembles a DelayedRecovery from four Koin scope lookups: the ExoPlayerWrapper qualified by its
 * own type, the error recovery registrar, the event observables bound under the EventBus
 * qualifier, and the player state manager. Unlike the audio-route, DRM and SDR recovery factories,
 * it passes no track selection controller.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.DelayedRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ScopedDelayedRecoveryFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, DelayedRecovery> {
    /**
     * Only the first two arguments are positional. The named ones let the two defaulted parameters
     * be skipped without shifting the values that follow.
     */
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): DelayedRecovery {
        // The third and sixth constructor arguments keep their default values
        return DelayedRecovery(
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
            )
        )
    }
}
