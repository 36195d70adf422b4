/*
 * Maps a stream position, which counts ad time, to the content position without it, and names the
 * break the position is in.
 */
package com.veltavo.adtech.core.models

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.AdBreak

/**
 * A stream position and the content position it stands for.
 *
 * @property adBreak the break the stream position is in, if any
 */
data class PositionBounds(
    val streamPosition: MediaPosition,
    val contentPosition: MediaPosition,
    val adBreak: AdBreak?
)

/**
 * The content position of [streamPosition]: the stream position less the ad time played before it
 * (inside a break, the content position stays at the break's start).
 */
fun positionBoundsOf(streamPosition: MediaPosition, adBreaks: List<AdBreak>): PositionBounds {
    var adTime = Duration(0L)
    var current: AdBreak? = null
    adBreaks.forEach { adBreak ->
        val end = adBreak.startPosition + adBreak.duration
        when {
            // A break that ends at or before the position counts in full.
            end <= streamPosition -> adTime += adBreak.duration
            // Inside a break, only the part already played counts, and that break becomes current;
            // breaks that start later add nothing.
            adBreak.startPosition <= streamPosition -> {
                adTime += streamPosition.durationSince(adBreak.startPosition)
                current = adBreak
            }
        }
    }
    /**
     * With breaks at 0s and 100s, each lasting 30s, position 115s has 30s plus 15s of ad time, so
     * its content position is 70s, the same as at the second break's start.
     */
    val contentPosition = (streamPosition - adTime).coerceAtLeast(MediaPosition(0L))
    return PositionBounds(streamPosition, contentPosition, current)
}
