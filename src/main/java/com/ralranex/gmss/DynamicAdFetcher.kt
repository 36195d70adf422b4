package com.ralranex.gmss

import com.ralranex.gmss.models.AdSparxNonLinearAd

/**
 * Fetches ads on demand (outside the ad breaks of the stream), for one ad type at one position of
 * the playback session. The app hands an implementation to the SDK; without one, the modules that
 * need it (pause ads in dynamic mode) are off.
 */
interface DynamicAdFetcher {

    /**
     * Requests the ads of [type] for [position]. A failed request is a failed Result, not a throw;
     * an empty list means the server had no ad.
     */
    suspend fun intake(
        type: AdType,
        position: Position,
        session: Session,
        device: Device,
    ): Result<List<AdSparxNonLinearAd>>

    /** The kind of ad a request fetches. */
    enum class AdType { PAUSE_AD }

    /** Where in the stream the ads are for. */
    sealed class Position {
        /** An offset from the start of the stream. */
        data class Offset(val positionMs: Long) : Position()
    }

    /** The playback session and the content being played. */
    data class Session(
        val editId: String,
        val playbackId: String,
        val sessionId: String,
    )

    /** The playback device, as the ad server targets it. */
    data class Device(
        val adId: String?,
        val freewheelDeviceId: String?,
        val freewheelDeviceType: String,
        val iabUsPrivacyString: String?,
        val isLimitedAdTracking: Boolean,
        val isAdBlockerDetected: Boolean?,
    )
}
