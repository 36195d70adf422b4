/*
 * Builds a KeyStatusMonitor from three scope lookups: the track reporter bound under the
 * ExoPlayerEventHandler type qualifier, the unqualified track selector wrapper, and the event
 * publisher bound under the EventBus qualifier.
 */
package com.veltavo.player.di

import com.veltavo.player.drm.KeyStatusMonitor
import com.veltavo.player.events.EventBus
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object DrmManagerFactory : Function2<Scope, ParametersHolder, KeyStatusMonitor> {
    /**
     * The parameter holder is never read, so the result depends only on what the scope already
     * holds.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): KeyStatusMonitor =
        KeyStatusMonitor(
            exoPlayerTrackReporterContract = p1.get(qualifier = TypeQualifier(ExoPlayerEventHandler::class), parameters = null),
            trackSelectorWrapper = p1.get(qualifier = null, parameters = null),
            eventPublisher =
                p1.get(
                    qualifier = TypeQualifier(EventBus::class),
                    parameters = null,
                ),
        )
}
