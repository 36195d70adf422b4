/*
 * Provides DisplayInfo as a WindowDisplayInfo built over the Android context registered with Koin.
 * As a singleton, it is built once per Koin instance.
 */
package com.veltavo.mux.di

import com.veltavo.mux.utils.DisplayInfo
import com.veltavo.mux.utils.WindowDisplayInfo
import org.koin.core.parameter.ParametersHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope

object UtilsFactory : Function2<Scope, ParametersHolder, DisplayInfo> {
    override fun invoke(scope: Scope, parron: ParametersHolder): DisplayInfo {
        val app = scope.androidContext()
        return WindowDisplayInfo(app)
    }
}
