/*
 * Supplies a CommonScopeHelper implemented by PlayheadDataProvider. It combines an
 * ExoPlayerWrapper passed in at resolution time with the event handler bound under the
 * ExoPlayerEventHandler qualifier.
 */
package com.veltavo.player.di

import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.exoplayer.PlayheadDataProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object PlayerEventsFactory : Function2<Scope, ParametersHolder, CommonScopeHelper> {
    /**
     * Callers must pass the wrapper as parameter 0 when resolving; elementAt fails if the holder
     * has no value at that index.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): CommonScopeHelper =
        PlayheadDataProvider(
            exoPlayerWrapper = p2.elementAt<ExoPlayerWrapper>(0, ExoPlayerWrapper::class),
            exoPlayerEventHandler = p1.get(qualifier = TypeQualifier(ExoPlayerEventHandler::class), parameters = null),
        )
}
