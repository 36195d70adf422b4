/*
 * Supplies the PlaybackTimeSource as a LivePositionTracker. It is built from the
 * ExoPlayerEventHandler-qualified handler, the EventBus-qualified events, and the unqualified
 * timeline data provider and lifecycle observers manager.
 */
package com.veltavo.player.di

import com.veltavo.player.events.EventBus
import com.veltavo.player.exoplayer.ExoPlayerEventHandler
import com.veltavo.player.exoplayer.LivePositionTracker
import com.veltavo.player.exoplayer.PlaybackTimeSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import java.util.Calendar

internal object TimelinePlaybackFactory : Function2<Scope, ParametersHolder, PlaybackTimeSource> {
    /**
     * Calendar.getInstance creates a new calendar for the default time zone and locale on every
     * call, so each tracker owns its own calendar rather than sharing one.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): PlaybackTimeSource =
        LivePositionTracker(
            exoPlayerEventHandler = p1.get(qualifier = TypeQualifier(ExoPlayerEventHandler::class), parameters = null),
            playbackStateEvents =
                p1.get(
                    qualifier = TypeQualifier(EventBus::class),
                    parameters = null,
                ),
            timelineDataProvider = p1.get(qualifier = null, parameters = null),
            calendar = Calendar.getInstance(),
            lifecycleObserversManager = p1.get(qualifier = null, parameters = null),
        )
}
