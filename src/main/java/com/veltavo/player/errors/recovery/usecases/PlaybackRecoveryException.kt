package com.veltavo.player.errors.recovery.usecases

import com.veltavo.player.errors.recovery.RecoveryException

/**
 * Represents successful recovery from playback exceptions.
 */
class PlaybackRecoveryException(message: String, cause: Throwable) : RecoveryException(message, cause)
