/*
 * Produces a DefaultTrackSelector by resolving the unqualified Context from the Koin scope and
 * handing it to TrackSelectorFactory.createTrackSelector. How the selector is configured is
 * decided by that factory, not here.
 */
package com.veltavo.player.di

import android.content.Context
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.veltavo.player.tracks.TrackSelectorFactory
import org.koin.core.scope.Scope

object FactoryTrackSelectorParametersFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, DefaultTrackSelector> {
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): DefaultTrackSelector {
        val context = scope.get<Context>(
            Context::class,
            null,
            null
        )
        val trackSelectorFactory = TrackSelectorFactory
        return trackSelectorFactory.createTrackSelector(context)
    }
}
