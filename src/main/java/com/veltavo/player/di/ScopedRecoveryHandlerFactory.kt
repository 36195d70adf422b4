/*
 * Creates an ErrorRecoveryEvaluator from the RemoteConfigRepository and ErrorRecoveryRegistrar,
 * resolved unqualified from the Koin scope and passed by position in that order.
 */
package com.veltavo.player.di

import com.veltavo.player.errors.recovery.ErrorRecoveryEvaluator
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.remoteconfig.RemoteConfigRepository
import org.koin.core.scope.Scope

internal object ScopedRecoveryHandlerFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, ErrorRecoveryEvaluator> {
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): ErrorRecoveryEvaluator {
        // No parameters are forwarded to either lookup, so both must be resolvable from the scope
        // alone.
        return ErrorRecoveryEvaluator(
            scope.get(RemoteConfigRepository::class, null, null),
            scope.get(ErrorRecoveryRegistrar::class, null, null)
        )
    }
}
