/*
 * Supplies a new PlayerUtilityProvider on every invocation, built with no arguments, so it needs
 * nothing from the Koin scope.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.PlayerUtilityProvider
import org.koin.core.scope.Scope

internal object FactoryPlayerUtilityFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, PlayerUtilityProvider> {
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): PlayerUtilityProvider {
        return PlayerUtilityProvider()
    }
}
