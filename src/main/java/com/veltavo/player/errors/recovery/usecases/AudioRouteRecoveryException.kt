package com.veltavo.player.errors.recovery.usecases

import com.veltavo.player.errors.recovery.RecoveryException

/**
 * Represents successful recovery from changing audio route exceptions
 */

class AudioRouteRecoveryException(message: String, cause: Throwable) : RecoveryException(message, cause)
