/*
 * Builds an error event with header, type and code set at construction. Setters add a message, a
 * name and the content details, which toJson writes as a nested object because ContentDetails is a
 * JsonValue.
 */
package com.veltavo.android.events.payloads

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * An error event: its kind ([type]) and code, with the stream it happened in when there is one.
 */
class ErrorPayload(header: Header, type: String, errorCode: String) : EventPayload("error") {
    init {
        put("header", header)
        // Stored as errorType: a field named type would replace the event type in toJson, where
        // the fields are added after it.
        put("errorType", type)
        put("errorCode", errorCode)
    }

    /** How the error came about: inside the app or in front of the user. */
    enum class ActionType { INTERNAL, USER_FACING }

    /** The stream an error happened in. */
    data class ContentDetails(
        val videoId: String,
        val playbackId: String,
        val streamType: String,
        val streamProviderSessionId: String,
    ) : JsonValue {
        /**
         * Writes the four identifiers as one flat JSON object of strings.
         */
        override fun toJson(): JsonElement = JsonObject(
            mapOf(
                "videoId" to JsonPrimitive(videoId),
                "playbackId" to JsonPrimitive(playbackId),
                "streamType" to JsonPrimitive(streamType),
                "streamProviderSessionId" to JsonPrimitive(streamProviderSessionId),
            )
        )
    }

    fun setContentDetails(contentDetails: ContentDetails) = put("contentDetails", contentDetails)
    fun setMessage(message: String) = put("message", message)
    fun setName(name: String) = put("name", name)
}
