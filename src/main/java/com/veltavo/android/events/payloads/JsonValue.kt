/*
 * Lets a field value choose its own JSON form, which toJsonElement uses before any other rule.
 */
package com.veltavo.android.events.payloads

import kotlinx.serialization.json.JsonElement

/**
 * A payload field that writes itself as JSON.
 */
interface JsonValue {
    fun toJson(): JsonElement
}
