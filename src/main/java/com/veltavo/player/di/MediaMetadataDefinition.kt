/*
 * Koin definition that creates a MediaSessionMetadataMapper with no injected dependencies;
 * MediaSessionDefinition consumes it.
 */
package com.veltavo.player.di

import com.veltavo.player.mediasession.metadata.MediaSessionMetadataMapper
import org.koin.core.definition.Definition

internal val MediaMetadataDefinition: Definition<MediaSessionMetadataMapper> = {
    MediaSessionMetadataMapper()
}
