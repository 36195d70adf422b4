package com.veltavo.player.errors.recovery.usecases

import com.veltavo.player.errors.recovery.RecoveryException

/**
 * Represents successful recovery from codec fallback exceptions on [com.veltavo.player.errors.recovery.usecases.AudioCodecFallbackRecovery].
 */
class CodecFallbackRecoveryException(message: String, cause: Throwable) : RecoveryException(message, cause)
