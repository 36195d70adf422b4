package com.veltavo.mux.di

import com.veltavo.mux.utils.connectivity.ConnectivityManagerWrapper
import discovery.koin.core.parameter.ParametersHolder
import discovery.koin.core.scope.Scope

object ConnectivityMonitorFactory : Function2<Scope, ParametersHolder, ConnectivityManagerWrapper> {
    /**
     * Holds the platform connectivity service for the app's lifetime as a singleton.
     */
    override fun invoke(scope: Scope, parron: ParametersHolder): ConnectivityManagerWrapper {
        val app = discovery.koin.android.ext.koin.b.b(scope)
        return ConnectivityManagerWrapper(app)
    }
}
