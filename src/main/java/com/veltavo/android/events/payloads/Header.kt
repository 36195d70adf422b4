/*
 * Holds the action and timestamp every event stores under its header field, written as a two-key
 * JSON object through JsonValue.
 */
package com.veltavo.android.events.payloads

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The head of every event: what happened ([action]) and when, in epoch milliseconds.
 */
data class Header(val action: String, val timestamp: Long) : JsonValue {
    override fun toJson(): JsonElement =
        JsonObject(mapOf("action" to JsonPrimitive(action), "timestamp" to JsonPrimitive(timestamp)))
}
