/*
 * Keeps the registered recoveries in registration order, sends each one a new stream, and releases
 * them all.
 */
package com.veltavo.player.errors.recovery

import com.veltavo.player.common.models.StreamInfo

/**
 * [ErrorRecoveryRegistrar] helps to keep track of the active [ErrorRecovery] instances.
 */
class ErrorRecoveryRegistrar {
    internal val recoveries: MutableList<ErrorRecovery> = mutableListOf()

    fun register(errorRecovery: ErrorRecovery) {
        recoveries.add(errorRecovery)
    }

    fun propagateNewStream(streamInfo: StreamInfo?) {
        recoveries.forEach {
            it.initWithNewStream(streamInfo)
        }
    }

    fun releaseAll() {
        recoveries.forEach { it.release() }
        // Clearing after release stops later new-stream calls from reaching recoveries that are
        // already released.
        recoveries.clear()
    }
}
