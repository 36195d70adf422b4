package com.veltavo.adtech.sdk

import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkModule

/**
 * SDK services interface providing access to core essentials
 */
interface SdkServices {
    /**
     * Connection state provider, built once on first access.
     */
    val networkSession: NetworkConnectionStateProvider
    /**
     * Network client, built once on first access.
     */
    val networkClient: NetworkModule
}
