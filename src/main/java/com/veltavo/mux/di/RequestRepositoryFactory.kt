/*
 * Creates an ApiRepository from the singleton HeaderInterceptor, the same instance inside the
 * OkHttpClient, and a newly built APIService, since APIService is a factory definition.
 */
package com.veltavo.mux.di

import com.veltavo.mux.network.APIService
import com.veltavo.mux.network.ApiRepository
import com.veltavo.mux.network.HeaderInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RequestRepositoryFactory : Function2<Scope, ParametersHolder, ApiRepository> {
    override fun invoke(scope: Scope, parron: ParametersHolder): ApiRepository {
        return ApiRepository(
            scope.get(HeaderInterceptor::class, null, null),
            scope.get(APIService::class, null, null)
        )
    }
}
