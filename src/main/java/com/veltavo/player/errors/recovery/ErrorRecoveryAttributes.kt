package com.veltavo.player.errors.recovery

/**
 * Definition of error recovery attributes.
 */
data class ErrorRecoveryAttributes(
    val maxRetry: Int = 5,
    val recoverySettleDelay: Long = 5000L
)
