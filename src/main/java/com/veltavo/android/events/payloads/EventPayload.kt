/*
 * Keeps an event's fields in an insertion-ordered map that subclasses fill through put and
 * putAtLeast; toJson writes the type first, then each field converted by toJsonElement.
 */
package com.veltavo.android.events.payloads

import com.veltavo.android.events.payloads.enums.CastType
import com.veltavo.android.events.payloads.errors.BelowMinimumValueError
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * An event of the events library: its [type] and its fields in the order they were set, the
 * required ones from the constructor, the optional ones from the setters. A field that was never
 * set is absent.
 */
abstract class EventPayload(val type: String) {
    private val values = linkedMapOf<String, Any>()

    /** The fields of the event, in the order they were set. */
    fun fields(): Map<String, Any> = values

    protected fun put(name: String, value: Any?) {
        // Null removes the field, so a setter called with null clears an earlier value; setting a
        // name again replaces its value but keeps its first position.
        if (value == null) values.remove(name) else values[name] = value
    }

    /** Puts a number that must not be below [minimum]. */
    protected fun putAtLeast(name: String, value: Number, minimum: Long = 0L) {
        // The check compares as Long, e.g. a value of 0 with minimum 1 throws, and a failed check
        // leaves any earlier value unchanged.
        if (value.toLong() < minimum) throw BelowMinimumValueError(name, value, minimum)
        values[name] = value
    }

    fun setPlaybackId(playbackId: String) = put("playbackId", playbackId)

    fun setCastType(castType: CastType?) = put("castType", castType)

    /** The event as JSON: its type and its fields; enum values are written in lower case. */
    fun toJson(): JsonObject = JsonObject(mapOf("type" to JsonPrimitive(type)) + values.mapValues { toJsonElement(it.value) })

    override fun toString(): String = "$type$values"

    companion object {
        /**
         * JsonValue is tested first, so a field that writes itself is never stringified; anything
         * unmatched falls back to toString.
         */
        fun toJsonElement(value: Any): JsonElement = when (value) {
            is JsonValue -> value.toJson()
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is Enum<*> -> JsonPrimitive(value.name.lowercase())
            else -> JsonPrimitive(value.toString())
        }
    }
}
