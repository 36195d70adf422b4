/*
 * Provides the running device's API level, Build.VERSION.SDK_INT, as a plain Int definition.
 */
package com.veltavo.player.di

import android.os.Build
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SdkVersionFactory : Function2<Scope, ParametersHolder, Int> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Int = Build.VERSION.SDK_INT
}
