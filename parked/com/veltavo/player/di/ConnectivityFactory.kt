package com.veltavo.player.di

import com.veltavo.player.utils.connectivity.ConnectivityManagerWrapper
import discovery.koin.android.ext.koin.b
import discovery.koin.core.parameter.ParametersHolder
import discovery.koin.core.scope.Scope

/**
 * Wraps the context b.b resolves from the scope; a new wrapper is created on every call.
 */
internal object ConnectivityFactory : Function2<Scope, ParametersHolder, ConnectivityManagerWrapper> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ConnectivityManagerWrapper =
        ConnectivityManagerWrapper(b.b(p1))
}
