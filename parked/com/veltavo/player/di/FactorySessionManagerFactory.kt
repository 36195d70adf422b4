package com.veltavo.player.di

import com.veltavo.player.utils.session.SessionInfo
import com.veltavo.player.utils.session.SessionManagerImpl
import discovery.koin.core.scope.Scope

/**
 * Binds SessionInfo to a fresh SessionManagerImpl with no dependencies; scope and parameters are
 * unused.
 */
object FactorySessionManagerFactory : Function2<Scope, discovery.koin.core.parameter.a, SessionInfo> {
    override fun invoke(
        scope: Scope,
        parameters: discovery.koin.core.parameter.a
    ): SessionInfo {
        // Every call of this function yields a separate instance.
        return SessionManagerImpl()
    }
}
