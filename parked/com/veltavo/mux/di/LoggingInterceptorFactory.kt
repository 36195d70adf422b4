package com.veltavo.mux.di

import discovery.koin.core.parameter.ParametersHolder
import discovery.koin.core.scope.Scope
import okhttp3.logging.HttpLoggingInterceptor

object LoggingInterceptorFactory : Function2<Scope, ParametersHolder, HttpLoggingInterceptor> {
    override fun invoke(scope: Scope, parron: ParametersHolder): HttpLoggingInterceptor {
        return HttpLoggingInterceptor(
            scope.g(HttpLoggingInterceptor.Logger::class, null, null)
        ).apply {
            // BODY logs headers and full bodies of every request and response.
            c(HttpLoggingInterceptor.Level.BODY)
        }
    }
}
