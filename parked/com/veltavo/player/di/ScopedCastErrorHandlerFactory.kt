package com.veltavo.player.di

import com.veltavo.player.cast.CastErrorHandler
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.events.state.PlayerStateManager
import discovery.koin.core.scope.Scope

/**
 * Builds a CastErrorHandler from the cast interactor and player state manager; parameters are
 * unused.
 */
object ScopedCastErrorHandlerFactory : Function2<Scope, discovery.koin.core.parameter.a, CastErrorHandler> {
    override fun invoke(
        scope: Scope,
        parameters: discovery.koin.core.parameter.a
    ): CastErrorHandler {
        // Both lookups are unqualified and throw if either type is unregistered.
        return CastErrorHandler(
            scope.get(
                CastInteractor::class,
                null,
                null
            ),
            scope.get(
                PlayerStateManager::class,
                null,
                null
            )
        )
    }
}
