/*
 * Picks the ConnectivityChecker implementation for the running Android version and hands it the
 * shared ConnectivityManagerWrapper from the scope. NetworkModule registers the result as a
 * singleton, so the choice is made once per Koin instance.
 */
package com.veltavo.mux.di

import android.os.Build
import com.veltavo.mux.utils.connectivity.ConnectivityChecker
import com.veltavo.mux.utils.connectivity.ConnectivityManagerWrapper
import com.veltavo.mux.utils.connectivity.LegacyConnectivity
import com.veltavo.mux.utils.connectivity.NetworkStatus
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ConnectivityFactory : Function2<Scope, ParametersHolder, ConnectivityChecker> {
    override fun invoke(scope: Scope, parron: ParametersHolder): ConnectivityChecker {
        val connectivityManagerWrapper: ConnectivityManagerWrapper =
            scope.get(ConnectivityManagerWrapper::class, null, null)
        // The implementation depends on the running API level
        return when {
            // API 24 (Nougat) and newer use NetworkStatus; SDK_INT 26, for example, lands here.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                NetworkStatus(connectivityManagerWrapper)
            }
            else -> {
                // Below API 24, such as SDK_INT 21, LegacyConnectivity is used.
                LegacyConnectivity(connectivityManagerWrapper)
            }
        }
    }
}
