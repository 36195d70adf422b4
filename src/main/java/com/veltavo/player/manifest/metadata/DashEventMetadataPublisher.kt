/*
 * Turns DASH event stream metadata into timed metadata items. Each event's message data is
 * Base64-decoded and wrapped under the key com.sparx.sdk. All items from one call are sent
 * together as a single event through the base class publisher.
 */
package com.veltavo.player.manifest.metadata

import com.veltavo.player.common.events.TimedMetadataItem
import com.veltavo.player.events.EventBus
import com.veltavo.player.manifest.metadata.ManifestMetadata.ManifestPeriodMetadata
import com.veltavo.player.utils.Base64Decoder

internal class DashEventMetadataPublisher(eventBus: EventBus) : TimedMetadataPublisher(eventBus) {
    override fun onManifestMetadata(eventStreamMetadata: ManifestPeriodMetadata) {
        val timedMetadataItems = mutableListOf<TimedMetadataItem>()
        // Any other metadata variant is ignored, so nothing is published for it.
        if (eventStreamMetadata is ManifestPeriodMetadata.EventStreams) {
            // Every event of every stream is parsed, in manifest order. Events that
            // Base64Decoder returns null for are skipped.
            eventStreamMetadata.eventStreams()
                .forEach { streamObject ->
                    streamObject.events
                        .forEach { eventObject ->
                            Base64Decoder.decodeBase64Bytes(eventObject.messageData)?.let { parsedSparxData ->
                                timedMetadataItems.add(
                                    TimedMetadataItem("com.sparx.sdk", parsedSparxData)
                                )
                            }
                        }
                }

            // Publishing only when at least one event decoded keeps empty events off the bus.
            if (timedMetadataItems.isNotEmpty()) {
                publishTimedMetadata(timedMetadataItems)
            }
        }
    }
}
