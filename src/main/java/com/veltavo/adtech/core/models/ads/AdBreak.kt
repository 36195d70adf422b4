/*
 * Models an ad pod with its ads, start, length, type and tracking URLs, and adds helpers that read
 * it. A break covers the stream from startPosition up to, but not including, startPosition plus
 * duration. The cut helper walks a break list in its given order and trims the first break that
 * holds a position.
 */
package com.veltavo.adtech.core.models.ads

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

/**
 * An ad break (pod) in the stream timeline: its ads, where it starts in the stream and how long
 * it runs.
 *
 * @property id the break's id, used to remember which breaks were watched
 * @property typeId the ad server's id of the break type, when it has one
 */
data class AdBreak(
    val id: String,
    val ads: List<LinearAd>,
    val duration: Duration,
    val startPosition: MediaPosition,
    val type: AdBreakType,
    val typeId: String? = null,
    val targeting: AdBreakTargeting = AdBreakTargeting(emptyList(), emptyList()),
    val beaconUrls: BeaconUrls = BeaconUrls(),
) {
    /**
     * Where the break sits in the content.
     */
    enum class AdBreakType {
        /**
         * isPreroll is true only for PREROLL, so UNKNOWN breaks never count as prerolls there.
         */
        PREROLL,
        MIDROLL,
        POSTROLL,
        UNKNOWN,
    }

    /**
     * The targeting the ad server applied to the break.
     */
    data class AdBreakTargeting(
        val exposures: List<String>,
        val placementConditions: List<String>,
    )

    /**
     * The break's own tracking URLs: called when the pod starts and when it ends.
     */
    data class BeaconUrls(
        val started: List<String> = emptyList(),
        val ended: List<String> = emptyList(),
    )
}

/**
 * True when the break takes stream time; an empty break (no ads served) has zero duration.
 */
fun hasNonZeroDuration(adBreak: AdBreak): Boolean = adBreak.duration > Duration(0L)

/** True for a break played before the content. */
fun AdBreak.isPreroll(): Boolean = type == AdBreak.AdBreakType.PREROLL

/**
 * The breaks up to [position], the break playing there cut to end at it (a live break ended early);
 * null when no break plays at [position].
 */
fun List<AdBreak>.splitAtFirstBreak(position: com.veltavo.adtech.common.MediaPosition): List<AdBreak>? {
    // A break holds the position when start <= position < start + duration, so a zero-length break
    // never matches. For example, with breaks at 0s (30s) and 600s (60s) and a position of 620s,
    // the index is 1; a position of 100s gives -1.
    val index = indexOfFirst { position >= it.startPosition && position < it.startPosition + it.duration }
    if (index < 0) return null
    val cut = this[index]
    // Continuing the example, 620s - 600s gives a 20s duration.
    val duration = position - cut.startPosition
    // Ads that start at or after the position are dropped; an ad that has already started keeps
    // its full duration.
    val ads = cut.ads.filter { it.startPosition < position }
    // Breaks listed after the cut break are left out, so the example returns the 0s break plus the
    // 600s break cut to 20s.
    return take(index) + cut.copy(ads = ads, duration = duration)
}
