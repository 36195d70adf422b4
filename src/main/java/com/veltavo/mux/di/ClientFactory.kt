/*
 * Assembles a MuxNetworkSender from three collaborators resolved from the Koin scope: the
 * ApiRepository, a UriFactory and a RequestBodyFactory. NetworkModule registers all three as
 * factories, so every sender gets its own new instances.
 */
package com.veltavo.mux.di

import com.veltavo.mux.network.ApiRepository
import com.veltavo.mux.network.MuxNetworkSender
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ClientFactory : Function2<Scope, ParametersHolder, MuxNetworkSender> {
    override fun invoke(scope: Scope, parron: ParametersHolder): MuxNetworkSender {
        return MuxNetworkSender(
            scope.get(ApiRepository::class, null, null),
            scope.get(MuxNetworkSender.UriFactory::class, null, null),
            scope.get(MuxNetworkSender.RequestBodyFactory::class, null, null)
        )
    }
}
