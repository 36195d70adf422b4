/*
 * Returns LifecycleObserver referenced as an object, so every resolution yields that one instance
 * regardless of scope.
 */
package com.veltavo.player.di

import com.veltavo.player.utils.lifecycle.LifecycleObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LifecycleObserverFactory : Function2<Scope, ParametersHolder, LifecycleObserver> {
    override fun invoke(p1: Scope, p2: ParametersHolder): LifecycleObserver =
        LifecycleObserver
}
