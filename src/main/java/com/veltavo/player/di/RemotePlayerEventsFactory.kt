/*
 * Creates a playback event hub from one scope dependency, whose type comes from the hub's
 * constructor.
 */
package com.veltavo.player.di

import com.veltavo.player.events.PlaybackEventHub
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RemotePlayerEventsFactory : (Scope, ParametersHolder) -> PlaybackEventHub {
    override fun invoke(scope: Scope, params: ParametersHolder): PlaybackEventHub {
        return PlaybackEventHub(scope.get())
    }
}
