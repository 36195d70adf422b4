/*
 * Turns a stream's serialized timeline payload into a PlaybackTimeline, picking a parser by the
 * stream's SSAI provider. Callers invoke it as a function of StreamInfo. It returns null when the
 * payload is absent, when the provider is missing or cannot be mapped, or when parsing throws.
 * Both parsers are constructor lambdas that default to the GPS and Wisteria parsers and share the
 * optional telemetry logger, so either one can be swapped out.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.SsaiProvider
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.gps.GpsParser
import com.veltavo.adtech.sdk.playerservices.streamInfoCapabilities
import com.veltavo.adtech.wisteria.WisteriaParser
import com.veltavo.player.common.models.StreamInfo
import timber.log.Timber

internal class TimelineDeserializer(
    private val telemetryLogger: EventLogger? = null,
    private val deserializeGlobalPlaybackResponse: (String, Set<AdCapability>) -> PlaybackTimeline = { serializedResponse, disabledCapabilities ->
        GpsParser.parse(
            serializedGpsResponse = serializedResponse,
            disabledCapabilities = disabledCapabilities,
            telemetryLogger = telemetryLogger
        )
    },
    private val deserializeWisteriaResponse: (String) -> PlaybackTimeline = { serializedResponse ->
        WisteriaParser.parse(
            serializedPlaybackResponse = serializedResponse,
            telemetryLogger = telemetryLogger
        )
    }
) : (StreamInfo) -> PlaybackTimeline? {

    override fun invoke(streamInfo: StreamInfo): PlaybackTimeline? {
        val timelinePayload = streamInfo.timelinePayload
            ?: run {
                Timber.d("No timeline generated. StreamInfo ${streamInfo.type} has no timeline payload")
                return null
            }

        // toStreamProvider yields null for a provider it cannot map, and so does a missing
        // provider; the block re-reads the raw value only to log which of the two cases applied.
        val provider = streamInfo.provider?.toStreamProvider()
            ?: run {
                val streamProvider = streamInfo.provider
                if (streamProvider == null) {
                    Timber.d("No timeline generated. Playable does not specify an ssai provider")
                } else {
                    Timber.d("No timeline generated. Playable has unsupported ssai provider $streamProvider")
                }
                return null
            }

        // runCatching turns any parser exception into a failed Result, so a bad payload yields
        // null instead of reaching the caller.
        val deserializedChapters = runCatching {
            when (provider) {
                // GPS and BOLT share one parser, which also receives the capabilities that
                // streamInfoCapabilities derives from the stream.
                SsaiProvider.GPS, SsaiProvider.BOLT -> {
                    deserializeGlobalPlaybackResponse(
                        timelinePayload,
                        streamInfo.streamInfoCapabilities()
                    )
                }
                SsaiProvider.WISTERIA -> {
                    deserializeWisteriaResponse(timelinePayload)
                }
            }
        }

        if (deserializedChapters.isFailure) {
            Timber.d("Failed to deserialize timeline.")
        }
        return deserializedChapters.getOrNull()
    }
}
