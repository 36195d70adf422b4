/*
 * Creates a TrackLabelFormatter from the unqualified Context resolved through the Koin scope. Each
 * invocation builds a fresh formatter, and resolution throws if no Context is registered.
 */
package com.veltavo.player.di

import android.content.Context
import com.veltavo.player.tracks.TrackLabelFormatter
import org.koin.core.scope.Scope

internal object FactoryContextTrackHelperFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, TrackLabelFormatter> {
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): TrackLabelFormatter {
        return TrackLabelFormatter(
            scope.get(
                Context::class,
                null,
                null
            )
        )
    }
}
