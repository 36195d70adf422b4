/*
 * Callback that calls resetRecovery on a possibly null ErrorRecoveryEvaluator; null does nothing.
 */
package com.veltavo.player.di

import com.veltavo.player.errors.recovery.ErrorRecoveryEvaluator

internal object ScopedRecoveryHandlerReleaser : Function1<ErrorRecoveryEvaluator?, Unit> {
    override fun invoke(handler: ErrorRecoveryEvaluator?) {
        handler?.resetRecovery()
    }
}
