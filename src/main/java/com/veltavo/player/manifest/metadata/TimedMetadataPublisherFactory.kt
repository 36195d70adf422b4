/*
 * Chooses the metadata publisher for a stream type and builds a new one on the shared event bus
 * for each call. Types other than HLS and DASH get null.
 */
package com.veltavo.player.manifest.metadata

import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.events.EventBus

internal class TimedMetadataPublisherFactory(private val eventBus: EventBus) {
    fun create(streamType: MediaRepresentationType): TimedMetadataPublisher? {
        return when (streamType) {
            MediaRepresentationType.HLS -> HlsTagMetadataPublisher(eventBus)
            MediaRepresentationType.DASH -> DashEventMetadataPublisher(eventBus)
            else -> null
        }
    }
}
