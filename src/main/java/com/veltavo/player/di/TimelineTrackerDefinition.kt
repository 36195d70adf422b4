/*
 * Koin definition that creates BeamPlayerTimeConverter from the EventBus-qualified event
 * observables; FeatureToggledTimeConverter receives it as its timeline-manager converter.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.timeline.BeamPlayerTimeConverter
import org.koin.core.definition.Definition
import org.koin.core.qualifier.qualifier

internal val TimelineTrackerDefinition: Definition<BeamPlayerTimeConverter> = {
    BeamPlayerTimeConverter(get<PlayerEventObservables>(qualifier<EventBus>()))
}
