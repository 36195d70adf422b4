/*
 * Serializes playback request parameters to JSON with one lazily built Json instance that also
 * writes default-valued properties.
 */
package com.veltavo.adtech.pir.sonic

import com.veltavo.adtech.pir.sonic.models.SonicPlaybackRequestParameters
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private val json by lazy {
    Json {
        encodeDefaults = true
    }
}

internal fun SonicPlaybackRequestParameters.toJsonString(): String = json.encodeToString(this)
