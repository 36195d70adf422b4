/*
 * Builds the NielsenPingClient as a NielsenRepositoryImpl bound to one API endpoint and a network
 * connection state provider.
 */
package com.veltavo.adtech.nielsen.dcr

import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.nielsen.dcr.module.NielsenPingClient
import com.veltavo.adtech.nielsen.dcr.repository.NielsenRepositoryImpl

/**
 * Stateless: createRepository returns a new instance on every call, so repeated calls do not share
 * a repository.
 */
object NielsenRepositoryFactory {

    /**
     * The client comes from networkService.client, so it shares that module's HTTP
     * configuration.
     */
    fun createRepository(
        apiEndpoint: String,
        networkService: NetworkModule,
        networkConnectionStateProvider: NetworkConnectionStateProvider,
    ): NielsenPingClient = NielsenRepositoryImpl(
        networkService.client,
        networkConnectionStateProvider = networkConnectionStateProvider,
        apiEndpoint = apiEndpoint,
    )
}
