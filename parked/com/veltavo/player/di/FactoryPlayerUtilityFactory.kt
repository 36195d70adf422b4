package com.veltavo.player.di

import com.veltavo.player.utils.PlayerUtilityProvider
import discovery.koin.core.scope.Scope

/**
 * Supplies a PlayerUtilityProvider needing nothing from the scope or the parameters.
 */
object FactoryPlayerUtilityFactory : Function2<Scope, discovery.koin.core.parameter.a, PlayerUtilityProvider> {
    override fun invoke(
        scope: Scope,
        parameters: discovery.koin.core.parameter.a
    ): PlayerUtilityProvider {
        // A new provider is created on each call by this function.
        return PlayerUtilityProvider()
    }
}
