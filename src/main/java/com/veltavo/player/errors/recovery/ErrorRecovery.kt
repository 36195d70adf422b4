package com.veltavo.player.errors.recovery

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.StreamInfo

/**
 * Contract that defines how player errors are processed and recovered if possible.
 */
interface ErrorRecovery {
    /**
     * Attempt to initialize/start recovery. The [streamInfo] value can be used to initialize
     * the starting point of the recovery process.
     */
    fun initWithNewStream(streamInfo: StreamInfo? = null)

    /**
     * Evaluates the incoming [cause] for the given [errorState] and returns how it is to be
     * handled and whether it should be reported.
     */
    fun evaluateRecovery(cause: Throwable, errorState: PlayerEvent.ErrorEvent): ErrorRecoveryResult

    /**
     * Re-prepares the player back into a playable state.
     */
    fun retryPlayback()

    /**
     * Stop this recovery and release any used resources.
     */
    fun release()
}
