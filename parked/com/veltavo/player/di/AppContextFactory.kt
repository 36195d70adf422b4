package com.veltavo.player.di

import com.veltavo.player.utils.AppContextHolder
import discovery.koin.android.ext.koin.b
import discovery.koin.core.parameter.ParametersHolder
import discovery.koin.core.scope.Scope

/**
 * Keeps the context resolved through b.b; parameters are ignored.
 */
internal object AppContextFactory : Function2<Scope, ParametersHolder, AppContextHolder> {
    override fun invoke(scope: Scope, params: ParametersHolder): AppContextHolder =
        AppContextHolder(b.b(scope))
}
