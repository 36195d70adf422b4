package com.veltavo.player.di

import com.veltavo.player.capabilities.CapabilitiesProviderImpl
import discovery.koin.core.parameter.a

/**
 * Definition for CapabilitiesProviderImpl; it needs nothing from the scope, so scope and
 * parameters are unused.
 */
internal object CapabilitiesProviderImplFactory : Function2<discovery.koin.core.scope.a, a, CapabilitiesProviderImpl> {
    override fun invoke(scope: discovery.koin.core.scope.a, params: a): CapabilitiesProviderImpl {
        val capabilitiesProviderImpl = CapabilitiesProviderImpl()
        return capabilitiesProviderImpl
    }
}
