/*
 * Builds the cast event observer for a Koin scope and chooses it by device type: television
 * devices get a stub, and other devices get the real observer built on an interactor from the same
 * scope.
 */
package com.veltavo.player.di

import android.content.Context
import com.veltavo.player.cast.CastEventObserver
import com.veltavo.player.cast.CastEventObserverImpl
import com.veltavo.player.cast.CastEventObserverStub
import com.veltavo.player.extension.isTelevision
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CastEventObserverFactory : (Scope, ParametersHolder) -> CastEventObserver {
    override fun invoke(scope: Scope, params: ParametersHolder): CastEventObserver {
        // The Context must be bound in the scope, or Koin throws before either branch runs.
        val isTvDevice = scope.get<Context>().isTelevision()
        // TV devices get a no-op observer
        return if (isTvDevice) {
            CastEventObserverStub()
        } else {
            CastEventObserverImpl(interactor = scope.get())
        }
    }
}
