/*
 * Builds the Retrofit APIService against the fixed Mux API base URL, using the OkHttpClient
 * resolved from the same Koin scope, which NetworkModule rebuilds on each lookup.
 */
package com.veltavo.mux.di

import com.veltavo.mux.network.APIService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ApiServiceFactory : Function2<Scope, ParametersHolder, APIService> {
    override fun invoke(scope: Scope, parron: ParametersHolder): APIService {
        return Retrofit.Builder()
            .baseUrl("https://api.mux.com")
            .client(scope.get(OkHttpClient::class, null, null))
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.create()
            )
            .build()
            .create(APIService::class.java)
    }
}
