/*
 * Wraps the Android context registered with Koin in a ConnectivityManagerWrapper. As a singleton,
 * the same wrapper reaches ConnectivityFactory whichever implementation it picks.
 */
package com.veltavo.mux.di

import com.veltavo.mux.utils.connectivity.ConnectivityManagerWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope

object ConnectivityMonitorFactory : Function2<Scope, ParametersHolder, ConnectivityManagerWrapper> {
    override fun invoke(scope: Scope, parron: ParametersHolder): ConnectivityManagerWrapper {
        val app = scope.androidContext()
        return ConnectivityManagerWrapper(app)
    }
}
