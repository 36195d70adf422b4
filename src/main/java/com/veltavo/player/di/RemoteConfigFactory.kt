/*
 * Constructs a RemoteConfigRepository from the RemoteConfigService and Gson resolved in the
 * current Koin scope; resolution fails if either has no definition, and the parameters are
 * ignored.
 */
package com.veltavo.player.di

import com.veltavo.player.remoteconfig.RemoteConfigRepository
import com.veltavo.player.remoteconfig.RemoteConfigService
import com.google.gson.Gson
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RemoteConfigFactory : Function2<Scope, ParametersHolder, RemoteConfigRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): RemoteConfigRepository =
        RemoteConfigRepository(
            firebaseManager = p1.get<RemoteConfigService>(),
            gson = p1.get<Gson>()
        )

}
