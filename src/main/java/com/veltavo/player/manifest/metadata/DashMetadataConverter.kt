/*
 * Gives start and end times in milliseconds for DASH period metadata. Every other metadata variant
 * yields null.
 */
package com.veltavo.player.manifest.metadata

import com.veltavo.player.manifest.metadata.ManifestMetadata.ManifestPeriodMetadata

internal class DashMetadataConverter : ManifestMetadataConverter {
    override fun getStartTimeMs(manifestMetadata: ManifestPeriodMetadata): Long? {
        return when (manifestMetadata) {
            is ManifestPeriodMetadata.Period -> manifestMetadata.startTimeMs()
            else -> null
        }
    }

    /**
     * The end is the start plus the duration: a period starting at 10_000 ms and lasting 30_000 ms
     * ends at 40_000 ms.
     */
    override fun getEndTimeMs(manifestMetadata: ManifestPeriodMetadata): Long? {
        return when (manifestMetadata) {
            is ManifestPeriodMetadata.Period -> manifestMetadata.startTimeMs() + manifestMetadata.durationMs()
            else -> null
        }
    }
}
