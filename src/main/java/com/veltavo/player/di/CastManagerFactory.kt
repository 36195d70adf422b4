/*
 * Creates the cast manager for a Koin scope, with a stub on television devices and the full
 * implementation elsewhere. Every dependency comes from the same scope when the manager is
 * created.
 */
package com.veltavo.player.di

import android.content.Context
import com.veltavo.player.cast.CastManager
import com.veltavo.player.cast.CastManagerImpl
import com.veltavo.player.cast.CastManagerStub
import com.veltavo.player.extension.isTelevision
import com.veltavo.player.playbackinfo.PlaybackInfoSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

object CastManagerFactory : (Scope, ParametersHolder) -> CastManager {
    override fun invoke(scope: Scope, params: ParametersHolder): CastManager {
        val isTvDevice = scope.get<Context>().isTelevision()
        // TV devices get a stub manager
        return if (isTvDevice) {
            // The stub takes one dependency, and its type comes from the stub's constructor.
            CastManagerStub(scope.get())
        } else {
            // The media item resolver is the binding stored under the PlaybackInfoSource type
            // qualifier, not an unqualified one.
            CastManagerImpl(
                castInteractor = scope.get(),
                castEventObserver = scope.get(),
                mediaItemResolver = scope.get(TypeQualifier(PlaybackInfoSource::class))
            )
        }
    }
}
