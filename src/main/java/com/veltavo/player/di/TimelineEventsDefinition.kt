/*
 * Koin definition that creates TimelineTimeConverter over the player event stream found under the
 * EventBus type qualifier.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.timeline.TimelineTimeConverter
import org.koin.core.definition.Definition
import org.koin.core.qualifier.qualifier

/**
 * TimelineManagerControllerDefinition takes this as its default converter.
 */
internal val TimelineEventsDefinition: Definition<TimelineTimeConverter> = {
    TimelineTimeConverter(get<PlayerEventObservables>(qualifier<EventBus>()))
}
