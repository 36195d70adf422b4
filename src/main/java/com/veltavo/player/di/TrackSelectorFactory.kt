/*
 * Provides the track selection controller as a TrackRestrictor built from four unqualified scope
 * dependencies. Each one's type comes from the constructor parameter in the same position.
 */
package com.veltavo.player.di

import com.veltavo.player.tracks.TrackRestrictor
import com.veltavo.player.tracks.TrackSelectionController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TrackSelectorFactory : (Scope, ParametersHolder) -> TrackSelectionController {
    override fun invoke(scope: Scope, params: ParametersHolder): TrackSelectionController {
        return TrackRestrictor(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
        )
    }
}
