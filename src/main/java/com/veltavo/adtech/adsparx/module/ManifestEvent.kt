package com.veltavo.adtech.adsparx.module

import com.veltavo.adtech.adsparx.models.ManifestEventKindHolder.ManifestEventKind
import com.veltavo.adtech.common.BeaconUrl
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

    data class Error(val message: String) : ManifestEvent()

    data class Payload(
        val kind: ManifestEventKind,
        val id: String,
        val offset: Long,
        val url: BeaconUrl,
    )
}

object ManifestEvents {
    /**
     * The announcements as they come, each once: a manifest repeats the same message on every
     * segment until the next one.
     */
    fun merge(events: Observable<ManifestEvent>): Observable<ManifestEvent> = events.distinctUntilChanged()
}

/**
 * The break announcements of the coordinator's timed metadata (the AdSparx messages of the stream).
 */
fun ManifestEventProvider.Companion.timedMetadataEvents(coordinatorApi: CoordinatorApi): ManifestEventProvider =
    object : ManifestEventProvider {
        override val events: Observable<ManifestEvent> =
            coordinatorApi.observeModels()
                .flatMapIterable { it }
                .filter { it.type == ADSPARX_MESSAGE }
                .map { it.toManifestEvent() }
    }

internal const val ADSPARX_MESSAGE = "adsparx"

private val json = Json { ignoreUnknownKeys = true }

/** A break message of the timed metadata (its JSON payload). */
@Serializable
private data class BreakMessage(
    val breakId: String,
    val breakEvent: String,
    val timeOffset: Double = 0.0,
    val dataUrl: String = "",
)

private fun TimedMetadata.toManifestEvent(): ManifestEvent =
    try {
        val message = json.decodeFromString(BreakMessage.serializer(), messageData)
        ManifestEvent.Data(
            ManifestEvent.Payload(
                kind = ManifestEventKind.valueOf(message.breakEvent.uppercase()),
                id = message.breakId,
                offset = (message.timeOffset * 1000).toLong(),
                url = BeaconUrl(message.dataUrl),
            )
        )
    } catch (e: SerializationException) {
        ManifestEvent.Error("Unreadable AdSparx message: ${e.message}")
    } catch (e: IllegalArgumentException) {
        ManifestEvent.Error("Unreadable AdSparx message: ${e.message}")
    }
