/*
 * Builds a new ApplicationInfoHelper from the Koin Android context on each call; the parameters
 * are ignored and only that context is read.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.ApplicationInfoHelper
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UtilsSingletonFactory : Function2<Scope, ParametersHolder, ApplicationInfoHelper> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ApplicationInfoHelper = ApplicationInfoHelper(p1.androidContext())
}
