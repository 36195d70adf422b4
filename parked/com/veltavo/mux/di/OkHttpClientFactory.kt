package com.veltavo.mux.di

import com.veltavo.mux.network.HeaderInterceptor
import discovery.koin.core.parameter.ParametersHolder
import discovery.koin.core.scope.Scope
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpClientFactory : Function2<Scope, ParametersHolder, OkHttpClient> {
    override fun invoke(scope: Scope, parron: ParametersHolder): OkHttpClient {
        // Seconds; the same 15 applies to the connect, read and write timeouts below.
        val timeout = 15
        return OkHttpClient()
            .x()
            .e(timeout.toLong(), TimeUnit.SECONDS)
            .J(timeout.toLong(), TimeUnit.SECONDS)
            .K(timeout.toLong(), TimeUnit.SECONDS)
            .a(scope.g(HeaderInterceptor::class, null, null))
            .a(scope.g(HttpLoggingInterceptor::class, null, null))
            .c()
    }
}
