/*
 * Gives times for HLS date range metadata and returns null for every other variant. Each converter
 * instance keeps the first nonzero start time it sees.
 */
package com.veltavo.player.manifest.metadata

import com.veltavo.player.manifest.metadata.ManifestMetadata.ManifestPeriodMetadata

internal class HlsMetadataConverter : ManifestMetadataConverter {

    private var cachedStartTimeMs = 0L

    override fun getStartTimeMs(manifestMetadata: ManifestPeriodMetadata): Long? {
        return when (manifestMetadata) {
            is ManifestPeriodMetadata.HlsDateRange -> {
                // Zero doubles as the not-yet-set marker, so a range starting at 0 ms is read
                // again on the next call. Once a nonzero start is stored, this instance returns it
                // for every later range.
                if (cachedStartTimeMs == 0L) {
                    cachedStartTimeMs = manifestMetadata.startTimeMs()
                }
                cachedStartTimeMs
            }
            else -> null
        }
    }

    override fun getEndTimeMs(manifestMetadata: ManifestPeriodMetadata): Long? {
        return when (manifestMetadata) {
            is ManifestPeriodMetadata.HlsDateRange -> manifestMetadata.startTimeMs()
            else -> null
        }
    }
}
