package com.ralranex.gmss.models

/**
 * A GPS playback response as the ad SDK reads it: the forecast [timeline] of the stream and the
 * [adSession] the stream provider opened for it.
 */
data class GpsResponse(
    val timeline: List<GpsTimelineEntry>,
    val adSession: AdSession,
) {
    /**
     * The ad session of the stream: its id, its linear ad breaks (pods), the non-linear ads served
     * with it (pause, ticket stub, branded content, told apart by their type) and the FreeWheel
     * video view URL templates, when it has them.
     */
    data class AdSession(
        val sessionId: String,
        val adBreaks: List<AdPod>,
        val ads: List<AdSparxNonLinearAd>,
        val videoViewUrls: List<String>?,
    )
}
