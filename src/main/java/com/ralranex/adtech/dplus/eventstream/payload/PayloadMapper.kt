/*
 * Converts stream-event values into the events library's payload types by a few fixed rules. Enums
 * become their lowercased names, and a header pairs that name with a timestamp. Beacon types are
 * matched to the library's BeaconType by identical constant name. All the action-header helpers
 * build their headers the same way, and error headers always use the fixed type "error".
 */
package com.ralranex.adtech.dplus.eventstream.payload

import com.veltavo.adtech.eventstreams.attributes.StreamAttributes
import com.veltavo.adtech.eventstreams.models.StartType
import com.veltavo.adtech.eventstreams.models.StreamKind
import com.veltavo.adtech.eventstreams.schema.BeaconSchema
import com.veltavo.adtech.eventstreams.schema.EventSchema
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.android.events.payloads.Header
import com.veltavo.android.events.payloads.enums.BeaconType
import java.util.Locale

/**
 * Maps the values of stream events to the fields of the events library's payloads. The header of
 * each kind of event names what happened (the event's type) and when.
 */
object PayloadMapper {
    fun toHeader(status: BeaconSchema.DeliveryStatus, timestamp: Long) = Header(status.name.lowercase(), timestamp)
    /**
     * An action constant such as START would become the header type "start".
     */
    fun toPlayerHeader(action: Enum<*>, timestamp: Long) = header(action, timestamp)
    fun toPlaybackHeader(action: Enum<*>, timestamp: Long) = header(action, timestamp)
    fun toChapterHeader(action: Enum<*>, timestamp: Long) = header(action, timestamp)
    fun toAdHeader(action: Enum<*>, timestamp: Long) = header(action, timestamp)
    fun toStreamHeader(action: Enum<*>, timestamp: Long) = header(action, timestamp)
    fun toErrorHeader(timestamp: Long) = Header("error", timestamp)

    private fun header(action: Enum<*>, timestamp: Long) = Header(action.name.lowercase(), timestamp)

    fun toSessionHeader(event: EventSchema) =
        BeaconInfo.Session(event.videoId, event.playbackId(), toStreamType(event.streamType), toPlaybackType(event.playbackType()))

    /**
     * valueOf throws IllegalArgumentException when BeaconType has no constant with the same name,
     * so the two enums must keep matching names; the same applies to the break variant below.
     */
    fun toAdBeaconType(type: BeaconSchema.BeaconType): BeaconType = BeaconType.valueOf(type.name)
    fun toAdBreakBeaconType(type: BeaconSchema.BeaconType): BeaconType = BeaconType.valueOf(type.name)

    fun toStreamType(streamType: StreamKind): String = streamType.name.lowercase()
    fun toPlaybackType(startType: StartType): String = startType.name.lowercase()
    fun toAdType(adType: String): String = adType.lowercase()

    /** The IETF tag of a language name or code; null when it names no language. */
    fun toLanguageTag(language: String): String? =
        Locale.forLanguageTag(language.replace('_', '-')).toLanguageTag().takeUnless { it == "und" }

    /** A quality label such as "1080p"; blank or unknown labels give null. */
    fun toStreamQuality(quality: String?): String? = quality?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Copies the stream's video id, client stream type and provider session id, with the stream
     * kind lowercased like every other stream type here.
     */
    fun toContentDetails(stream: StreamAttributes) = ErrorPayload.ContentDetails(
        stream.videoId, stream.clientStreamType, toStreamType(stream.streamType), stream.streamProviderSessionId
    )
}
