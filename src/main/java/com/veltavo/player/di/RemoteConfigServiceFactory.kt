/*
 * Creates a RemoteConfigService from the Koin-registered Application rather than a plain context,
 * so it receives an application-level context; the parameters are unused.
 */
package com.veltavo.player.di

import com.veltavo.player.remoteconfig.RemoteConfigService
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RemoteConfigServiceFactory : Function2<Scope, ParametersHolder, RemoteConfigService> {
    override fun invoke(p1: Scope, p2: ParametersHolder): RemoteConfigService = RemoteConfigService(
        context = p1.androidApplication()
    )
}
