/*
 * Turns a GPS JSON string into the SDK's GpsResponse in two steps: kotlinx.serialization decodes
 * it into GpsSsaiInfo, then the fields are regrouped into a timeline and an ad session, with each
 * break turned into an AdPod by toAdPod. Decoding failures are rethrown as one exception type, so
 * callers catch a single class.
 */
package com.ralranex.gmss

import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxAdBreak
import com.ralranex.gmss.models.AdPod
import com.ralranex.gmss.models.GpsResponse
import com.ralranex.gmss.models.GpsSsaiInfo
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** A GPS response that could not be read (malformed JSON or a required field missing). */
class GpsDeserializationException(message: String?, cause: Throwable) : Exception(message, cause)

/**
 * Unknown keys are skipped, so fields the server adds do not fail decoding; one shared instance
 * serves every call.
 */
private val gpsJson = Json { ignoreUnknownKeys = true }

/**
 * Reads a serialized GPS response (the SSAI info of a stream: its forecast timeline and vendor
 * attributes) into a [GpsResponse]. Throws [GpsDeserializationException] when it cannot be read.
 */
fun deserializeGpsResponse(serializedGpsResponse: String): GpsResponse {
    val ssaiInfo = try {
        gpsJson.decodeFromString(GpsSsaiInfo.serializer(), serializedGpsResponse)
    } catch (ex: SerializationException) {
        // The original exception is kept as the cause, so its details are not lost.
        throw GpsDeserializationException(ex.message, ex)
    } catch (ex: IllegalArgumentException) {
        // Other IllegalArgumentExceptions raised while decoding are wrapped the same way, keeping
        // the original as the cause.
        throw GpsDeserializationException(ex.message, ex)
    }
    val attributes = ssaiInfo.vendorAttributes
    return GpsResponse(
        timeline = ssaiInfo.forecastTimeline,
        adSession = GpsResponse.AdSession(
            sessionId = attributes.sessionId,
            adBreaks = attributes.breaks.map { it.toAdPod() },
            ads = attributes.nonLinearAds,
            videoViewUrls = attributes.videoView,
        ),
    )
}

/**
 * A break of the SSAI info as an ad pod: its break id names it (its own id is the fallback), its
 * position ("pre", "mid", "post") is the pod type, its time offset the pod offset.
 */
fun AdSparxAdBreak.toAdPod(): AdPod = AdPod(
    id = breakId,
    fallbackId = id,
    type = position,
    offset = timeOffset,
    ads = ads,
    events = events,
)
