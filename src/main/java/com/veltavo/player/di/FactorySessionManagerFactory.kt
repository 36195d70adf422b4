/*
 * Constructs a fresh SessionManagerImpl and returns it typed as SessionInfo, so callers that
 * receive it only see that type's members.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.session.SessionInfo
import com.veltavo.player.utils.session.SessionManagerImpl
import org.koin.core.scope.Scope

object FactorySessionManagerFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, SessionInfo> {
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): SessionInfo {
        return SessionManagerImpl()
    }
}
