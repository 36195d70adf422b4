/*
 * Merges cast custom data, connection metadata and extra entries into one JSON object by
 * serializing each through Gson into a map.
 */
package com.veltavo.player.cast.data

import com.google.gson.Gson
import org.json.JSONObject

fun Gson.buildCustomDataJson(
    customData: CastCustomData,
    connectionMetadata: CastConnectionMetadata?,
    extraCustomData: Map<String, Any?>
): JSONObject? {
    // Later maps win on duplicate keys, so extraCustomData overrides connection metadata, which
    // overrides customData.
    return toJsonObject(
        toMap(customData) +
            toMap(connectionMetadata) +
            extraCustomData
    )
}

/**
 * Any failure while serializing or parsing yields null.
 */
private fun Gson.toJsonObject(any: Any): JSONObject? = runCatching {
    JSONObject(toJson(any))
}.getOrNull()

// Falls back to an empty map when the value cannot be converted.
@Suppress("UNCHECKED_CAST")
private fun Gson.toMap(any: Any?): Map<String, Any> = runCatching {
    fromJson(toJson(any), Map::class.java) as Map<String, Any>
}.getOrElse { emptyMap() }
