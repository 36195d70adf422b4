/*
 * Creates one NetworkClient from the ApiConfig's base URL and user agent.
 */
package com.veltavo.adtech.common.network

class NetworkModule(private val config: ApiConfig) {

    val client: NetworkClient = NetworkClient(config.baseUrl, config.userAgent)

}
