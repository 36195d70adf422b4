package com.veltavo.player.errors.recovery.usecases

import com.veltavo.player.errors.recovery.RecoveryException

/**
 * Represents recovery failure.
 */
class RecoveryFailureException(message: String, cause: Throwable) : RecoveryException(message, cause)
