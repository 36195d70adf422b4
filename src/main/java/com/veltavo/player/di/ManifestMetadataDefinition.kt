/*
 * Koin definition that builds TimedMetadataPublisherFactory around the EventBus.
 */
package com.veltavo.player.di

import com.veltavo.player.events.EventBus
import com.veltavo.player.manifest.metadata.TimedMetadataPublisherFactory
import org.koin.core.definition.Definition
import org.koin.core.qualifier.qualifier

/**
 * The EventBus is requested under the EventBus type qualifier, so an unqualified binding would not
 * satisfy it.
 */
internal val ManifestMetadataDefinition: Definition<TimedMetadataPublisherFactory> = {
    TimedMetadataPublisherFactory(
        get<EventBus>(qualifier<EventBus>())
    )
}
