/*
 * Serves as the base for the per-format publishers. Subclasses turn manifest metadata into items
 * and call publishTimedMetadata, which wraps the whole list in one event, logs it at debug level
 * and posts it on the event bus.
 */
package com.veltavo.player.manifest.metadata

import com.veltavo.player.common.events.TimedMetadataEvent
import com.veltavo.player.common.events.TimedMetadataItem
import com.veltavo.player.events.EventBus
import com.veltavo.player.manifest.metadata.ManifestMetadata.ManifestPeriodMetadata
import com.veltavo.player.utils.log.PlayerLogger

internal abstract class TimedMetadataPublisher(private val eventBus: EventBus) {
    abstract fun onManifestMetadata(manifestMetadata: ManifestPeriodMetadata)

    fun publishTimedMetadata(timedMetadataItems: List<TimedMetadataItem>) {
        val event = TimedMetadataEvent(timedMetadataItems)
        PlayerLogger.debug("Publishing timed metadata event $event")
        eventBus.publish(event)
    }

    companion object
}
