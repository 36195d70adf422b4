/*
 * Koin definition that returns a new MuxNetworkSender.UriFactory on each call, taking nothing from
 * the scope or its parameters.
 */
package com.veltavo.mux.di

import com.veltavo.mux.network.MuxNetworkSender
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ClientConfigFactory : Function2<Scope, ParametersHolder, MuxNetworkSender.UriFactory> {
    override fun invoke(scope: Scope, parron: ParametersHolder): MuxNetworkSender.UriFactory {
        return MuxNetworkSender.UriFactory()
    }
}
