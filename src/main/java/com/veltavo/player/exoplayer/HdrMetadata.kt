/*
 * Finds the first ExtendedFormatMetadata entry in a Format's metadata and returns null for a null
 * Format or when no such entry exists; isHdr is false in both of those cases.
 */
package com.veltavo.player.exoplayer

import androidx.media3.common.Format
import com.veltavo.player.common.models.DynamicRangeType

internal fun Format?.findExtendedFormatMetadata(): ExtendedFormatMetadata? {
    val metadata = this?.metadata ?: return null
    for (i in 0 until metadata.length()) {
        val entry = metadata.get(i)
        if (entry is ExtendedFormatMetadata) {
            return entry
        }
    }
    return null
}

internal fun Format?.isHdr() =
    findExtendedFormatMetadata()?.dynamicRangeType == DynamicRangeType.HDR
