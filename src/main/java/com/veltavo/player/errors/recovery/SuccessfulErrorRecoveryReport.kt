/*
 * Data for a successful recovery event; by default a handled, reported general error.
 */
package com.veltavo.player.errors.recovery

import com.veltavo.player.common.utils.ErrorType

data class SuccessfulErrorRecoveryReport(
    val exception: RecoveryException,
    val errorType: ErrorType = ErrorType.GeneralError.Default,
    val shouldBeReported: Boolean = true,
    val isHandled: Boolean = true
)
