/*
 * Helpers that adapt player network data for the stats SDK: flattening response headers into a
 * Hashtable and passing a request type label to V.
 */
package com.veltavo.mux.utils

import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import com.mux.stats.sdk.core.model.b
import java.util.Hashtable

/**
 * Converts a Map<String, List<String>> to a Hashtable<String, String>, joining the values of each
 * header. If no headers are found, returns a Hashtable<String, String>("","").
 */
internal fun toHashtable(responseHeaders: Map<String, List<String>>): Hashtable<String, String> {
    if (responseHeaders.isEmpty()) {
        return Hashtable<String, String>(hashMapOf("" to ""))
    }
    // Multiple values join with a comma and space, so a header with values a and b becomes a, b.
    return Hashtable(responseHeaders.mapValues { it.value.joinToString() })
}

internal fun b.applyRequestTypeLabel(
    dataType: NetworkRequestDataType,
    trackType: NetworkRequestTrackType
) {
    // Manifest ignores the track type; initialization and media requests map only video or audio
    // tracks, e.g. MEDIA_INITIALIZATION with AUDIO gives audio_init, and any other combination
    // passes null.
    V(when (dataType) {
        NetworkRequestDataType.MANIFEST -> "manifest"
        NetworkRequestDataType.MEDIA_INITIALIZATION -> {
            when (trackType) {
                NetworkRequestTrackType.VIDEO -> "video_init"
                NetworkRequestTrackType.AUDIO -> "audio_init"
                else -> null
            }
        }
        NetworkRequestDataType.MEDIA -> {
            when (trackType) {
                NetworkRequestTrackType.VIDEO -> "video"
                NetworkRequestTrackType.AUDIO -> "audio"
                else -> null
            }
        }
        else -> {
            null
        }
    })
}
