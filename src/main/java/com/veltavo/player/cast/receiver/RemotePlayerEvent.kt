/*
 * Intermediate events between the raw client status and CastEvent; Playing keeps the SDK's
 * AdBreakInfo, which toCastAdBreak can map to CastAdBreak.
 */
package com.veltavo.player.cast.receiver

import com.google.android.gms.cast.AdBreakInfo

/**
 * What the receiver's player reports, as RemotePlayerStatusHandler reads it from the remote media
 * client.
 */
sealed class RemotePlayerEvent {
    data class Loading(val contentId: String) : RemotePlayerEvent()
    object Buffering : RemotePlayerEvent()
    data class Playing(val adBreaks: List<AdBreakInfo>) : RemotePlayerEvent()
    object Paused : RemotePlayerEvent()
    object Finished : RemotePlayerEvent()
    data class ProgressChanged(val position: Long, val duration: Long) : RemotePlayerEvent() {
        /**
         * progressMs and durationMs only return position and duration under millisecond names.
         */
        val progressMs: Long get() = position
        val durationMs: Long get() = duration
    }
    object PlaybackCompleted : RemotePlayerEvent()
    object Error : RemotePlayerEvent()
}
