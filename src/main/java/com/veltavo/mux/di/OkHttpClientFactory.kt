/*
 * Builds a new OkHttpClient on each lookup, with 15-second connect, read and write timeouts and
 * the shared header and logging interceptors.
 */
package com.veltavo.mux.di

import com.veltavo.mux.network.HeaderInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpClientFactory : Function2<Scope, ParametersHolder, OkHttpClient> {
    override fun invoke(scope: Scope, parron: ParametersHolder): OkHttpClient {
        val timeout = 15
        return OkHttpClient()
            .newBuilder()
            .connectTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .writeTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .addInterceptor(scope.get<HeaderInterceptor>(HeaderInterceptor::class, null, null))
            .addInterceptor(scope.get<HttpLoggingInterceptor>(HttpLoggingInterceptor::class, null, null))
            .build()
    }
}
