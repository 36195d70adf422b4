/*
 * Returns a new ErrorRecoveryRegistrar from its no-argument constructor on each call; scope and
 * parameters play no part.
 */
package com.veltavo.player.di

import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ErrorRecoveryFactory : Function2<Scope, ParametersHolder, ErrorRecoveryRegistrar> {

    override fun invoke(p1: Scope, p2: ParametersHolder): ErrorRecoveryRegistrar = ErrorRecoveryRegistrar()
}
