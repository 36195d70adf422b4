/*
 * Returns a new session track preferences object each time it is called, and takes nothing from
 * the scope or the parameters.
 */
package com.veltavo.player.di

import com.veltavo.player.pref.SessionTrackPreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PreferenceStoreFactory : (Scope, ParametersHolder) -> SessionTrackPreferences {
    override fun invoke(scope: Scope, params: ParametersHolder): SessionTrackPreferences {
        return SessionTrackPreferences()
    }
}
