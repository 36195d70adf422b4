package com.veltavo.player.errors.recovery.usecases

import com.veltavo.player.errors.recovery.RecoveryException

/**
 * Represents successful recovery from failure to start video set up.
 */
class VideoStartRecoveryException(message: String, cause: Throwable?) : RecoveryException(message, cause)
