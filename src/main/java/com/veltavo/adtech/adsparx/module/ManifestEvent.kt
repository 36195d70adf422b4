/*
 * Turns the coordinator's AdSparx timed metadata into break announcements and passes each one
 * once. timedMetadataEvents flattens each model list the coordinator emits and keeps the items of
 * type ADSPARX_MESSAGE. It decodes each JSON payload into a Data event, or into an Error event
 * when decoding throws one of the caught exceptions, so such a message becomes an event rather
 * than a stream error. ManifestEvents.merge wraps a Data as an AdBreakNode placed at its PDT and
 * an Error as a key of its text. It lets mergeEventStreams drop repeats and order them, then
 * unwraps the original events. Each ManifestEventKind needs an EventPosition of the same name, or
 * valueOf throws.
 */
package com.veltavo.adtech.adsparx.module

import com.veltavo.adtech.adsparx.models.ManifestEventKindHolder.ManifestEventKind
import com.veltavo.adtech.adsparx.models.AdBreakNode
import com.veltavo.adtech.common.BeaconUrl
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.DurationUtils
import com.veltavo.adtech.common.parseIso8601Millis
import java.text.ParseException
import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.adtech.core.modules.CoordinatorApi
import io.reactivex.Observable
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * A break announcement of a live stream's manifest, or a message that could not be read.
 */
sealed class ManifestEvent {
    /**
     * @property payload the break ([Payload.id]), what happens to it ([Payload.kind]), where it
     * starts or ends ([Payload.offset] ms after the announcement) and where its ads are
     * ([Payload.url])
     */
    data class Data(val payload: Payload) : ManifestEvent()

    /**
     * The text is the key merge deduplicates by, so the same decoding failure repeated on every
     * segment passes once.
     */
    data class Error(val message: String) : ManifestEvent()

    /**
     * offset is whole milliseconds, truncated from the message's seconds: a timeOffset of 1.2345
     * becomes 1234.
     */
    data class Payload(
        val kind: ManifestEventKind,
        val id: String,
        val offset: Long,
        val url: BeaconUrl,
        /** The program date time of the announcement (milliseconds since the epoch). */
        val pdt: Duration = Duration(0L),
        /** How long the break runs, as announced. */
        val duration: Duration = Duration(0L),
    )
}

/**
 * merge returns each event's original object: the wrappers are only added and removed around
 * mergeEventStreams.
 */
object ManifestEvents {
    /**
     * The announcements in the order of their program date times, each once (a manifest repeats
     * the same message on every segment until the next one): an announcement older than the last
     * one passed is dropped, a start passes after an end of the same time, and the end of the
     * break that started passes. An unreadable message passes once per text.
     */
    fun merge(events: Observable<ManifestEvent>): Observable<ManifestEvent> =
        events.map { it.toAdSparxEvent() }
            .mergeEventStreams()
            .map { event ->
                when (event) {
                    is AdSparxEvent.Event -> event.announcement!!
                    is AdSparxEvent.KeyedEvent -> event.message
                }
            }
}

/**
 * The break announcements of the coordinator's timed metadata (the AdSparx messages of the stream).
 */
fun ManifestEventProvider.Companion.timedMetadataEvents(coordinatorApi: CoordinatorApi): ManifestEventProvider =
    object : ManifestEventProvider {
        // Each model list is flattened so every timed metadata item is filtered and decoded on its
        // own.
        override val events: Observable<ManifestEvent> =
            coordinatorApi.observeModels()
                .flatMapIterable { it }
                .filter { it.type == ADSPARX_MESSAGE }
                .map { it.toManifestEvent() }
    }

/**
 * Matched exactly against TimedMetadata.type, so case matters.
 */
internal const val ADSPARX_MESSAGE = "adsparx"

/**
 * ignoreUnknownKeys lets extra fields pass; a missing breakId, breakEvent or pdt still fails
 * decoding.
 */
private val json = Json { ignoreUnknownKeys = true }

/** A break message of the timed metadata (its JSON payload). */
@Serializable
private data class BreakMessage(
    val breakId: String,
    val breakEvent: String,
    val timeOffset: Double = 0.0,
    val dataUrl: String = "",
    val pdt: String,
    val breakDuration: Double = 0.0,
)

/**
 * breakEvent is upper-cased before valueOf, so start and Start both give START; breakDuration is
 * read as seconds through Duration(Double).
 */
private fun TimedMetadata.toManifestEvent(): ManifestEvent =
    try {
        val message = json.decodeFromString(BreakMessage.serializer(), messageData)
        ManifestEvent.Data(
            ManifestEvent.Payload(
                kind = ManifestEventKind.valueOf(message.breakEvent.uppercase()),
                id = message.breakId,
                offset = (message.timeOffset * 1000).toLong(),
                url = BeaconUrl(message.dataUrl),
                pdt = DurationUtils.fromMillis(parseIso8601Millis(message.pdt)),
                duration = Duration(message.breakDuration),
            )
        )
    } catch (e: SerializationException) {
        ManifestEvent.Error("Unreadable AdSparx message: ${e.message}")
    } catch (e: IllegalArgumentException) {
        // An unknown breakEvent, which valueOf rejects, ends up here.
        ManifestEvent.Error("Unreadable AdSparx message: ${e.message}")
    } catch (e: ParseException) {
        // A pdt string that parseIso8601Millis cannot read ends up here.
        ManifestEvent.Error("Unreadable AdSparx message: ${e.message}")
    }

/** The announcement as the event stream orders it: by its PDT; an unreadable message by its text. */
private fun ManifestEvent.toAdSparxEvent(): AdSparxEvent = when (this) {
    is ManifestEvent.Error -> AdSparxEvent.KeyedEvent(message, this)
    is ManifestEvent.Data -> AdSparxEvent.Event(
        AdBreakNode(
            id = payload.id,
            time = payload.pdt,
            position = AdBreakNode.EventPosition.valueOf(payload.kind.name),
            duration = payload.duration,
            beaconUrl = payload.url,
            trackingUrls = emptyList(),
        ),
        this
    )
}
