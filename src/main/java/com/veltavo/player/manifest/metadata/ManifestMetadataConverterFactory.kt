/*
 * Picks the time converter for a stream type. DASH and HLS get a fresh converter on each call, so
 * the HLS start-time cache starts empty each time; any other type gets null.
 */
package com.veltavo.player.manifest.metadata

import com.veltavo.player.common.models.MediaRepresentationType

internal class ManifestMetadataConverterFactory {
    fun create(streamType: MediaRepresentationType): ManifestMetadataConverter? {
        return when (streamType) {
            MediaRepresentationType.DASH -> { DashMetadataConverter() }
            MediaRepresentationType.HLS -> { HlsMetadataConverter() }
            else -> { null }
        }
    }
}
