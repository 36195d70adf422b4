/*
 * Wraps the Koin Android context in a ConnectivityManagerWrapper; a fresh wrapper is built on each
 * call and the parameters are unused.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.connectivity.ConnectivityManagerWrapper
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConnectivityFactory : Function2<Scope, ParametersHolder, ConnectivityManagerWrapper> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ConnectivityManagerWrapper =
        ConnectivityManagerWrapper(p1.androidContext())
}
