package com.veltavo.adtech.sdk

import android.content.Context
import com.veltavo.adtech.common.extensions.nullIfBlank
import com.veltavo.adtech.common.network.ApiConfig
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.services.NetworkMonitor

/**
 * Creates a new instance of [SdkServices]
 *
 * @param config The base SDK configuration
 * @param appContext The application context
 * @return A new [SdkServices] instance
 */
fun createSdkServices(
    config: AdConfig,
    appContext: Context
): SdkServices {
    // Each call returns a separate instance with its own lazily built services, so instances share
    // nothing.
    return object : SdkServices {
        /**
         * Built on first read of networkSession, so creating the services does no work with the
         * context up front.
         */
        private val servicesLazy = lazy {
            NetworkMonitor(appContext)
        }

        private val clientLazy = lazy {
            NetworkModule(object : ApiConfig {
                // A blank ad unit id becomes null, so no empty user agent is set.
                override val userAgent: String? = config.adUnitId.nullIfBlank()
            })
        }

        /**
         * Narrowed to NetworkMonitor; both getters return the same lazily built object on every
         * read.
         */
        override val networkSession: NetworkMonitor
            get() = servicesLazy.value

        override val networkClient: NetworkModule
            get() = clientLazy.value
    }
}
