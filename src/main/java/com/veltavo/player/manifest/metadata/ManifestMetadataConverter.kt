/*
 * Maps one piece of manifest period metadata to start and end times in milliseconds. A null result
 * means the variant is not handled.
 */
package com.veltavo.player.manifest.metadata

import com.veltavo.player.manifest.metadata.ManifestMetadata.ManifestPeriodMetadata

internal interface ManifestMetadataConverter {

    fun getStartTimeMs(manifestMetadata: ManifestPeriodMetadata): Long?

    fun getEndTimeMs(manifestMetadata: ManifestPeriodMetadata): Long?
}
