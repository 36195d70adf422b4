/*
 * Closed set of sender-facing cast events, emitted through observeCastEvents: session start and
 * end, loading, playback state changes, position updates, completion and receiver errors.
 */
package com.veltavo.player.cast.events

import com.veltavo.player.cast.ads.CastAdBreak

/**
 * What the cast session and the receiver's player report to the sender.
 */
sealed class CastEvent {
    class CastSessionStarted(val deviceName: String) : CastEvent()

    class CastPlaybackSessionStart(val deviceName: String) : CastEvent()

    /**
     * A null position means the receiver reported none for the interrupted content.
     */
    class CastSessionTerminated(interruptedContentPositionMs: Long?) : CastEvent() {
        /**
         * Exposes the constructor parameter under a different name; the value is the same.
         */
        val lastCastPositionMs: Long? = interruptedContentPositionMs
    }

    class CastPlaybackLoading(val contentId: String) : CastEvent()

    object CastPlaybackBuffering : CastEvent()

    /**
     * Carries the ad breaks of the content now playing on the receiver.
     */
    class CastPlaybackPlaying(val adBreaks: List<CastAdBreak>) : CastEvent()

    object CastPlaybackPaused : CastEvent()

    object CastIdleFinished : CastEvent()

    /**
     * Both values are in milliseconds; for example, a position of 30000 with a duration of 600000
     * is half a minute into a ten-minute item.
     */
    class CastPlaybackPositionUpdated(val positionMs: Long, val durationMs: Long) : CastEvent()

    object CastPlaybackCompleted : CastEvent()

    object CastReceiverError : CastEvent()
}
