package com.veltavo.player.errors.recovery

import com.veltavo.player.errors.PlayerException

/**
 * Exception attached to error recovery reports.
 */
open class RecoveryException(message: String, cause: Throwable?) : PlayerException(message, cause)
