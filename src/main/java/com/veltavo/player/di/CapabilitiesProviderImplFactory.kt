/*
 * Koin definition that builds a new CapabilitiesProviderImpl with no dependencies, using neither
 * the scope nor the parameters it receives.
 */
package com.veltavo.player.di

import com.veltavo.player.capabilities.CapabilitiesProviderImpl
import org.koin.core.parameter.ParametersHolder

internal object CapabilitiesProviderImplFactory : Function2<org.koin.core.scope.Scope, ParametersHolder, CapabilitiesProviderImpl> {
    override fun invoke(scope: org.koin.core.scope.Scope, params: ParametersHolder): CapabilitiesProviderImpl {
        return CapabilitiesProviderImpl()
    }
}
