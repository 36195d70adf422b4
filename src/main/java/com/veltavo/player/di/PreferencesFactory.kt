/*
 * Provides the track preferences interface through its user-based implementation. That
 * implementation is built from two scope dependencies whose types come from its constructor
 * parameters.
 */
package com.veltavo.player.di

import com.veltavo.player.pref.TrackPreferences
import com.veltavo.player.pref.UserTrackPreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PreferencesFactory : (Scope, ParametersHolder) -> TrackPreferences {
    override fun invoke(scope: Scope, params: ParametersHolder): TrackPreferences {
        return UserTrackPreferences(
            scope.get(),
            scope.get(),
        )
    }
}
