package com.veltavo.player.di

import com.veltavo.player.utils.ApplicationInfoHelper
import discovery.koin.android.ext.koin.b
import discovery.koin.core.parameter.ParametersHolder
import discovery.koin.core.scope.Scope

/**
 * Wraps the context that b.b resolves from the scope; no injected parameters are used.
 */
internal object UtilsSingletonFactory : Function2<Scope, ParametersHolder, ApplicationInfoHelper> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ApplicationInfoHelper = ApplicationInfoHelper(b.b(p1))
}
