/*
 * Creates an AudioCapabilitiesTracker from the Context and LifecycleObserversManager, resolved
 * unqualified from the Koin scope and passed by position in that order.
 */
package com.veltavo.player.di

import android.content.Context
import com.veltavo.player.tracks.AudioCapabilitiesTracker
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import org.koin.core.scope.Scope

internal object ScopedTracksFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, AudioCapabilitiesTracker> {
    /**
     * Each invocation resolves both dependencies and constructs a new tracker. If either has no
     * definition visible from the scope, Koin throws and no tracker is built.
     */
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): AudioCapabilitiesTracker {
        // The third constructor argument keeps its default value
        return AudioCapabilitiesTracker(
            scope.get(
                Context::class,
                null,
                null
            ),
            scope.get(
                LifecycleObserversManager::class,
                null,
                null
            )
        )
    }
}
