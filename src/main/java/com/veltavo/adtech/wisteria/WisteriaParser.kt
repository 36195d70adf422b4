/*
 * Decodes a playback response string with kotlinx.serialization and builds the shared playback
 * timeline from its forecast timeline, breaks and session id. It then adds the video view URLs and
 * the ping URL as a UrlTemplate.
 */
package com.veltavo.adtech.wisteria

import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.common.UrlTemplate
import com.veltavo.adtech.gps.buildPlaybackTimeline
import com.veltavo.adtech.wisteria.models.WisteriaResponse
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * The compat plugin's entry to a Wisteria playback response. It has the shape of a GPS response
 * (a forecast timeline and vendor attributes with the session id and the breaks), so it is read
 * into the same timeline, with its video view and ping URLs; no capabilities are disabled for it.
 */
object WisteriaParser {
    /**
     * Unknown keys are skipped, so extra fields don't fail decoding; a missing required field
     * still does.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun parse(
        serializedPlaybackResponse: String,
        telemetryLogger: EventLogger? = null,
    ): PlaybackTimeline {
        val response = try {
            json.decodeFromString(WisteriaResponse.serializer(), serializedPlaybackResponse)
        } catch (ex: IllegalArgumentException) {
            // kotlinx.serialization decoding errors are IllegalArgumentException subclasses; they
            // are logged and rethrown unchanged.
            Timber.e(ex, "An error occurred while parsing the Wisteria timeline")
            throw ex
        }
        val attributes = response.vendorAttributes
        // A null ping URL leaves pingUrlTemplate null; copy keeps every other field the builder
        // set.
        return buildPlaybackTimeline(response.forecastTimeline, attributes.breaks, attributes.sessionId, emptySet())
            .copy(videoViewUrls = attributes.videoView, pingUrlTemplate = attributes.pingUrl?.let(::UrlTemplate))
    }
}
