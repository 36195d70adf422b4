package com.veltavo.adtech.gps

import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.gps.observability.GpsParseErrorEvent
import com.veltavo.adtech.gps.services.mapResponse
import com.ralranex.gmss.GpsDeserializationException
import com.ralranex.gmss.deserializeGpsResponse

object GpsParser {
    /**
     * Parses a GPS response (String) into a Playback Timeline, leaving out the disabled capabilities.
     * A deserialization error is logged to the telemetry logger, if one is given, and rethrown.
     * @param serializedGpsResponse the serialized GPS response
     * @param disabledCapabilities capabilities to leave out of the timeline
     * @param telemetryLogger optional logger for the parse error
     * @return Parsed playback timeline
     * @see PlaybackTimeline
     */
    fun parse(
        serializedGpsResponse : String,
        disabledCapabilities : Set<AdCapability>,
        telemetryLogger: EventLogger? = null,
    ): PlaybackTimeline {
        // Only deserialization errors are caught here; mapping errors from mapResponse pass
        // through without being logged.
        val gpsResponse = try {
            deserializeGpsResponse(serializedGpsResponse)
        } catch (ex : GpsDeserializationException) {
            // Logging is skipped when no logger is given, but the exception is still rethrown, so
            // callers always see the failure.
            telemetryLogger?.log(GpsParseErrorEvent(ex))
            throw ex
        }
        // Disabled capabilities are dropped during mapping, not during deserialization.
        return mapResponse(gpsResponse, disabledCapabilities)
    }
}
