package com.veltavo.player.errors.recovery.usecases

import com.veltavo.player.errors.recovery.RecoveryException

/**
 * Marker exception for successful retry playback recovery
 * @param message The exception message detailing what was executed for retry playback.
 * @param cause The [Throwable] the player had experienced prior to the recovery action performed.
 */
class PlaybackFailureException (message : String, cause: Throwable) : RecoveryException(message, cause)
