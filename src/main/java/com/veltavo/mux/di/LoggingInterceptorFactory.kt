/*
 * Builds the HTTP logging interceptor around the Logger supplied by LogSinkFactory.
 */
package com.veltavo.mux.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import okhttp3.logging.HttpLoggingInterceptor

object LoggingInterceptorFactory : Function2<Scope, ParametersHolder, HttpLoggingInterceptor> {
    override fun invoke(scope: Scope, parron: ParametersHolder): HttpLoggingInterceptor {
        return HttpLoggingInterceptor(
            scope.get(HttpLoggingInterceptor.Logger::class, null, null)
        ).apply {
            // BODY level logs headers and the full request and response bodies of every call.
            level = HttpLoggingInterceptor.Level.BODY
        }
    }
}
