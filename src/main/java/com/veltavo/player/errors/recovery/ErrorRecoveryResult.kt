/*
 * Outcome of an error evaluation; by default handled and not reported.
 */
package com.veltavo.player.errors.recovery

class ErrorRecoveryResult(
    val isHandled: Boolean = true,
    val shouldBeReported: Boolean = false,
)
