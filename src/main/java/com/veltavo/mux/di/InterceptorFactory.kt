/*
 * Returns a new HeaderInterceptor. Because it is registered as a singleton, OkHttpClientFactory
 * and RequestRepositoryFactory receive the same instance.
 */
package com.veltavo.mux.di

import com.veltavo.mux.network.HeaderInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object InterceptorFactory : Function2<Scope, ParametersHolder, HeaderInterceptor> {
    override fun invoke(scope: Scope, parron: ParametersHolder): HeaderInterceptor {
        return HeaderInterceptor()
    }
}
