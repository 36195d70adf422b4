/*
 * Computes retry delays that double with each attempt from a base and stop growing at 5000 ms.
 */
package com.veltavo.adtech.common.network

import com.veltavo.adtech.common.Duration
import java.util.concurrent.TimeUnit
import kotlin.math.pow

fun exponentialBackoff(retryAttempt: Int, baseDelay: Duration): Duration {
    // With a 1000 ms base, attempt 3 gives 8000 ms, which is coerced down to 5000.
    return (baseDelay * 2.0.pow(retryAttempt))
        .coerceAtMost(Duration(5000L, TimeUnit.MILLISECONDS))
}

fun retryDelay(retryAttempt: Int, delay: Duration): Duration {
    return exponentialBackoff(retryAttempt, delay)
}
