/*
 * Returns a no-argument Handler, which binds to the Looper of whichever thread resolves it.
 */
package com.veltavo.player.di

import android.os.Handler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HandlerFactory : Function2<Scope, ParametersHolder, Handler> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Handler = Handler()
}
