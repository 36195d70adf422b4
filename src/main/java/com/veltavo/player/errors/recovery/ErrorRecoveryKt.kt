/*
 * True only when the evaluation is non-null and holds a recovery.
 */
package com.veltavo.player.errors.recovery

fun ErrorRecoveryEvaluator.ErrorRecoveryEvaluation?.hasCause(): Boolean = this?.errorRecovery != null
