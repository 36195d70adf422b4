/*
 * Supplies the base URL, with a default here, and an optional User-Agent for building the network
 * client.
 */
package com.veltavo.adtech.common.network

interface ApiConfig {
    val baseUrl: String
        get() = "https://media.example"
    val userAgent: String?
}
