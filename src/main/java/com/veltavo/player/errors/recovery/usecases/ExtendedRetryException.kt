package com.veltavo.player.errors.recovery.usecases

import com.veltavo.player.errors.recovery.RecoveryException

/**
 * Marker exception for successful error recovery
 * @param message The exception message detailing what was reported post a successful recovery.
 * @param cause The [Throwable] the player had experienced prior to the recovery action performed.
 */
class ExtendedRetryException(message: String, cause: Throwable) : RecoveryException(message, cause)
