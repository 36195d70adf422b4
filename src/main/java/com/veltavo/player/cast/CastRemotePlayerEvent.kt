/*
 * Models the receiver player's reports as a closed set, so a when over them can be exhaustive:
 * session start and end, playback state changes, progress and duration.
 */
package com.veltavo.player.cast

import com.veltavo.player.common.models.ContentMetadata

/**
 * What the remote (cast receiver) player reports to the sender, before it is mapped to the
 * player's own events.
 */
sealed class CastRemotePlayerEvent {
    class CastRemoteSessionStarted(val deviceName: String) : CastRemotePlayerEvent()
    class CastRemotePlaybackSessionStart(val deviceName: String, val contentMetadata: ContentMetadata?) : CastRemotePlayerEvent()
    /**
     * A null position means none was reported for the session that ended.
     */
    class CastRemoteSessionTerminated(val lastCastPositionMs: Long?) : CastRemotePlayerEvent()
    object CastRemotePlaybackCompleted : CastRemotePlayerEvent()
    object CastRemotePlayerIdle : CastRemotePlayerEvent()
    object CastRemotePlayerError : CastRemotePlayerEvent()
    object CastRemoteBufferingStart : CastRemotePlayerEvent()
    object CastRemoteBufferingEnd : CastRemotePlayerEvent()
    object CastRemotePaused : CastRemotePlayerEvent()
    object CastRemotePlaying : CastRemotePlayerEvent()
    /**
     * Carries the stream and content playheads in milliseconds, plus pdtData as received.
     */
    class CastRemotePlaybackProgress(
        val streamPlayheadMs: Long,
        val contentPlayheadMs: Long,
        val pdtData: Long
    ) : CastRemotePlayerEvent()
    class CastRemotePlaybackDuration(val duration: Long) : CastRemotePlayerEvent()
}
