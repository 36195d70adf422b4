package com.veltavo.adtech.eventstreams.attributes

import com.veltavo.adtech.common.Duration

/**
 * Definition of Stream-related attributes used to describe a generic stream.
 */
interface StreamAttributes : StreamSessionAttributes {
    /**
     * Duration of the stream session.
     */
    val streamTimer: Duration

    /**
     * Stream session identifier from the stream provider.
     * A value of 'unknown' is returned when it is not possible to retrieve a value.
     */
    val streamProviderSessionId: String
}
