package com.veltavo.player.errors.recovery.usecases

import com.veltavo.player.errors.recovery.RecoveryException

/**
 * Marker exception for successful insufficient output protection error recovery by restricting playback to SDR SD
 * @param message The exception message detailing what was executed in the recovery action.
 * @param cause The [Throwable] the player had experienced prior to the recovery action performed.
 */
class RecoveryFailureException2(message : String, cause: Throwable) : RecoveryException(message, cause)
