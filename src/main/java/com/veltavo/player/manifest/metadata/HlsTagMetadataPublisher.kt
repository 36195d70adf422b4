/*
 * Scans HLS tag lines for Sparx date range tags and decodes each tag's payload through
 * SparxTagParser. All results from one call are published as a single timed metadata event under
 * the key com.sparx.sdk.
 */
package com.veltavo.player.manifest.metadata

import com.veltavo.player.common.events.TimedMetadataItem
import com.veltavo.player.events.EventBus
import com.veltavo.player.manifest.metadata.ManifestMetadata.ManifestPeriodMetadata

internal class HlsTagMetadataPublisher(eventBus: EventBus) : TimedMetadataPublisher(eventBus) {
    override fun onManifestMetadata(tagMetadata: ManifestPeriodMetadata) {
        val timedMetadataItems = mutableListOf<TimedMetadataItem>()
        // Only the tag-list variant is handled; other variants produce nothing.
        if (tagMetadata is ManifestPeriodMetadata.HlsTags) {
            tagMetadata.tags()
                .filter { SparxTagParser.isSparxInfoTag(it) }
                .forEach {
                    // A null result, for example from a tag with no closing quote, drops only that
                    // tag and keeps the rest.
                    SparxTagParser.extractSparxInfo(it)?.let { parsedSparxData ->
                        timedMetadataItems.add(TimedMetadataItem("com.sparx.sdk", parsedSparxData))
                    }
                }

            if (timedMetadataItems.isNotEmpty()) {
                publishTimedMetadata(timedMetadataItems)
            }
        }
    }
}
