/*
 * Builds an AppContextHolder around the Koin Android context, which must have been registered at
 * startup; the parameters are never read.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.AppContextHolder
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppContextFactory : Function2<Scope, ParametersHolder, AppContextHolder> {
    override fun invoke(scope: Scope, params: ParametersHolder): AppContextHolder =
        AppContextHolder(scope.androidContext())
}
