/*
 * Opens the private SharedPreferences file named player_shared_pref through the Koin Android
 * context. Android hands back the same preferences object for a given name within one process, so
 * repeated calls share state.
 */
package com.veltavo.player.di

import android.content.Context
import android.content.SharedPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SharedPreferencesFactory : Function2<Scope, ParametersHolder, SharedPreferences> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SharedPreferences =
        p1.androidContext()
            .getSharedPreferences("player_shared_pref", Context.MODE_PRIVATE)
}
