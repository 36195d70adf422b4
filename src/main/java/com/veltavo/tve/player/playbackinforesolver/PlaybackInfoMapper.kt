/*
 * Converts request and response objects to and from kotlinx JsonElement, by way of Jackson
 * strings.
 */
package com.veltavo.tve.player.playbackinforesolver

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Writes playback-info requests as the backend's JSON (a capability with no fields is an empty
 * object) and reads its answers back; unknown fields are skipped.
 */
class PlaybackInfoMapper {
    private val objectMapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)

    /**
     * Jackson writes the object to text, which kotlinx then parses. An object with no properties
     * becomes {} rather than an error.
     */
    fun toJson(request: Any): JsonElement = Json.parseToJsonElement(objectMapper.writeValueAsString(request))

    /**
     * The element is printed back to text so that Jackson can read it.
     */
    fun <T> fromJson(answer: JsonElement, type: Class<T>): T = objectMapper.readValue(answer.toString(), type)
}
