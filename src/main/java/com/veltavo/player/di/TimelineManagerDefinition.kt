/*
 * Koin definition that builds TimelineManagerController from the event stream, the event publisher
 * and the ExoPlayerWrapper.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.timelinemanager.TimelineManagerController
import org.koin.core.definition.Definition
import org.koin.core.qualifier.qualifier

/**
 * Arguments are positional, so their order must match the constructor. The wrapper is looked up
 * under an ExoPlayerWrapper type qualifier, so its registration must carry that qualifier.
 */
internal val TimelineManagerDefinition: Definition<TimelineManagerController> = {
    TimelineManagerController(
        get<PlayerEventObservables>(qualifier<EventBus>()),
        get<PlayerEventListener>(qualifier<EventBus>()),
        get<ExoPlayerWrapper>(qualifier<ExoPlayerWrapper>())
    )
}
