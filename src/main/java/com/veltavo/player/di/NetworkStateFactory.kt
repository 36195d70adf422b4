/*
 * Supplies the streaming checker. It joins the connectivity provider bound under its own type
 * qualifier with a second dependency whose type comes from the checker's constructor.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.connectivity.ConnectivityProvider
import com.veltavo.player.utils.connectivity.StreamingChecker
import com.veltavo.player.utils.connectivity.StreamingCheckerImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

object NetworkStateFactory : (Scope, ParametersHolder) -> StreamingChecker {
    override fun invoke(scope: Scope, params: ParametersHolder): StreamingChecker {
        return StreamingCheckerImpl(
            scope.get<ConnectivityProvider>(TypeQualifier(ConnectivityProvider::class)),
            scope.get(),
        )
    }
}
