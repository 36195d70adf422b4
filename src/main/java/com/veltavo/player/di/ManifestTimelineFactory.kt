/*
 * Creates a TimelinePositionResolver with its no-argument constructor on each call, ignoring both
 * the Koin scope and parameters.
 */
package com.veltavo.player.di

import com.veltavo.player.manifest.timeline.TimelinePositionResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ManifestTimelineFactory : Function2<Scope, ParametersHolder, TimelinePositionResolver> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TimelinePositionResolver = TimelinePositionResolver()
}
