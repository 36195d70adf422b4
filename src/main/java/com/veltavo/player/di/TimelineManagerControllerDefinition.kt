/*
 * Koin definition exposing a PlayerTimeConverter whose instance is a FeatureToggledTimeConverter
 * wrapping two converters and a VodContentState.
 */
package com.veltavo.player.di

import com.veltavo.player.timeline.BeamPlayerTimeConverter
import com.veltavo.player.timeline.PlayerTimeConverter
import com.veltavo.player.timeline.TimelineTimeConverter
import com.veltavo.player.timelinemanager.FeatureToggledTimeConverter
import com.veltavo.player.timelinemanager.VodContentState
import org.koin.core.definition.Definition

/**
 * TimelineTimeConverter is passed as the default and BeamPlayerTimeConverter as the
 * timeline-manager converter, with VodContentState as the feature config provider; all three need
 * definitions before this resolves.
 */
val TimelineManagerControllerDefinition: Definition<PlayerTimeConverter> = {

    FeatureToggledTimeConverter(
        defaultPlayerTimeConverter = get<TimelineTimeConverter>(),
        timelineManagerPlayerTimeConverter = get<BeamPlayerTimeConverter>(),
        timelineManagerFeatureConfigProvider = get<VodContentState>()
    )
}
