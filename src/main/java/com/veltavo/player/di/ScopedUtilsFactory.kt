/*
 * Wraps the Koin Android context in a new ResourcesWrapper on each call; the parameters are never
 * read.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.ResourcesWrapper
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ScopedUtilsFactory : Function2<Scope, ParametersHolder, ResourcesWrapper> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ResourcesWrapper = ResourcesWrapper(p1.androidContext())
}
