package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser

import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.SsaiInfo
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

internal class SsaiInfoParser {
    /**
     * Only SerializationException is rewrapped as SsaiParseException; any other exception from
     * decoding propagates unchanged.
     */
    fun parse(serializedSsaiInfo: String): SsaiInfo = try {
        json.decodeFromString<SsaiInfo>(serializedSsaiInfo)
    } catch (e: SerializationException) {
        throw SsaiParseException(e)
    }

    private val json = Json {
        // SSAI info from the backend may carry keys and values these models do not know.
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }
}
