/*
 * Builds the media session factory from the Android context held by Koin.
 */
package com.veltavo.player.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Inside this package the simple name MediaSessionFactory means this class, so the type it builds
 * must be written with its full package name.
 */
internal class MediaSessionFactory : (Scope, ParametersHolder) -> com.veltavo.player.mediasession.MediaSessionFactory {
    companion object {
        val instance = MediaSessionFactory()
    }

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): com.veltavo.player.mediasession.MediaSessionFactory {
        return com.veltavo.player.mediasession.MediaSessionFactory(
            context = scope.androidContext()
        )
    }
}
