/*
 * Supplies MuxLogger as the HttpLoggingInterceptor.Logger, so OkHttp logging output goes through
 * the library's own logger.
 */
package com.veltavo.mux.di

import com.veltavo.mux.log.MuxLogger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import okhttp3.logging.HttpLoggingInterceptor

object LogSinkFactory : Function2<Scope, ParametersHolder, HttpLoggingInterceptor.Logger> {
    override fun invoke(scope: Scope, parron: ParametersHolder): HttpLoggingInterceptor.Logger {
        return MuxLogger
    }
}
