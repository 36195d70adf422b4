/*
 * Koin definition that returns a new MuxNetworkSender.RequestBodyFactory, which ClientFactory
 * resolves each time it builds a MuxNetworkSender.
 */
package com.veltavo.mux.di

import com.veltavo.mux.network.MuxNetworkSender
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ClientSettingsFactory : Function2<Scope, ParametersHolder, MuxNetworkSender.RequestBodyFactory> {
    override fun invoke(scope: Scope, parron: ParametersHolder): MuxNetworkSender.RequestBodyFactory {
        return MuxNetworkSender.RequestBodyFactory()
    }
}
