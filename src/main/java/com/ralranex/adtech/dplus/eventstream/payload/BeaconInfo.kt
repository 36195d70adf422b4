/*
 * Serializes a beacon event to one JSON object. The session is a nested object, and the break and
 * position fields are top-level keys. The ad's identifiers form a nested "ad" object only when an
 * ad is present. Enum values are written as their lowercased names, and positions as milliseconds.
 */
package com.ralranex.adtech.dplus.eventstream.payload

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.eventstreams.models.StartType
import com.veltavo.android.events.payloads.JsonValue
import com.veltavo.android.events.payloads.enums.BeaconType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * What a beacon event reports: the stream session, the beacon's URL, the break (and ad) it was for
 * and where the playhead stood.
 */
data class BeaconInfo(
    val session: Session,
    val url: Url,
    val adBreak: Break,
    val position: Position,
    val ad: Ad?,
) : JsonValue {
    override fun toJson(): JsonElement = buildJsonObject {
        put("session", session.toJson())
        // A null beaconUrl is written as JSON null rather than left out; the same holds for a null
        // break value and for null ad ids.
        put("url", url.beaconUrl)
        put("breakType", adBreak.breakType)
        put("breakValue", adBreak.value)
        put("beaconType", adBreak.beaconType.name.lowercase())
        put("streamProviderSessionId", position.streamProviderSessionId)
        // A MediaPosition goes out as its millis, so 90 seconds is written as 90000.
        put("contentPosition", position.contentPosition.millis)
        put("streamPosition", position.streamPosition.millis)
        put("playbackType", position.playbackType.name.lowercase())
        // When ad is null the "ad" key is absent altogether, unlike the null-valued fields above.
        ad?.let { ad ->
            put("ad", buildJsonObject {
                put("creativeId", ad.creativeId)
                put("campaignId", ad.campaignId)
                put("adId", ad.adId)
                put("thirdPartyCreativeId", ad.thirdPartyCreativeId)
                put("breakPosition", ad.breakPosition)
                put("assetId", ad.assetId)
            })
        }
    }

    /** The stream session: its video, playback, stream kind and how it was started. */
    data class Session(val videoId: String, val playbackId: String, val streamType: String, val playbackType: String) {
        /**
         * Keys mirror the property names, and each value is written as a string.
         */
        fun toJson(): JsonElement = buildJsonObject {
            put("videoId", videoId)
            put("playbackId", playbackId)
            put("streamType", streamType)
            put("playbackType", playbackType)
        }
    }

    data class Url(val beaconUrl: String?)

    /** The break: its type, its duration or position (milliseconds or index), the beacon's kind. */
    data class Break(val breakType: String, val value: Number?, val beaconType: BeaconType)

    /**
     * Its own session is not serialized; toJson takes the session from BeaconInfo.session instead.
     */
    data class Position(
        val streamProviderSessionId: String,
        val contentPosition: MediaPosition,
        val streamPosition: MediaPosition,
        val playbackType: StartType,
        val session: Session,
    )

    /**
     * Only six of these fields reach the JSON: the ad's breakType and beaconType are not written,
     * and breakPosition is written as a number.
     */
    data class Ad(
        val creativeId: String?,
        val campaignId: String?,
        val adId: String?,
        val thirdPartyCreativeId: String?,
        val breakPosition: Int,
        val assetId: String,
        val breakType: String,
        val beaconType: BeaconType,
    )
}
