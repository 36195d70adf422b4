// Stand-in for the Cast framework's RemoteMediaClient (play-services-cast-framework is not served):
// the receiver's player, played in memory. Every load request is recorded in [loadRequests] with
// the MediaInfo the sender built; load, play, pause, seek, stop and track changes move the state at
// once and call the registered callbacks and progress listeners, as status updates from a receiver
// would. The position moves only by load and seek: no clock runs. The stream's tracks come from the
// test through [receiveMediaTracks], since no stream is read.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack

class RemoteMediaClient internal constructor() {
    abstract class Callback {
        open fun onStatusUpdated() {}
        open fun onMetadataUpdated() {}
    }

    fun interface ProgressListener {
        fun onProgressUpdated(progressMs: Long, durationMs: Long)
    }

    private val callbacks = mutableListOf<Callback>()
    private val progressListeners = mutableListOf<ProgressListener>()

    /** Every load request the sender made, in order. */
    val loadRequests: MutableList<MediaLoadRequestData> = mutableListOf()

    var mediaInfo: MediaInfo? = null
        private set
    var playerState: Int = MediaStatus.PLAYER_STATE_IDLE
        private set
    var idleReason: Int = MediaStatus.IDLE_REASON_NONE
        private set
    var approximateStreamPosition: Long = 0L
        private set
    var mediaStatus: MediaStatus.Status? = null
        private set

    val streamDuration: Long get() = mediaInfo?.streamDuration ?: MediaInfo.UNKNOWN_DURATION
    val isLiveStream: Boolean get() = mediaInfo?.streamType == MediaInfo.STREAM_TYPE_LIVE
    val isPlaying: Boolean get() = playerState == MediaStatus.PLAYER_STATE_PLAYING
    val isPaused: Boolean get() = playerState == MediaStatus.PLAYER_STATE_PAUSED

    fun hasMediaSession(): Boolean = mediaStatus != null

    /** True while the position lies inside one of the loaded media's ad breaks. */
    fun isPlayingAd(): Boolean = mediaInfo?.adBreaks.orEmpty().any {
        // Worked out from the ad breaks and the position, while the framework takes whether an ad
        // plays from the receiver's media status.
        approximateStreamPosition >= it.playbackPositionInMs &&
            approximateStreamPosition < it.playbackPositionInMs + it.durationInMs
    }

    fun registerCallback(callback: Callback) {
        if (callback !in callbacks) callbacks.add(callback)
    }

    fun unregisterCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    /**
     * The periodMs argument is ignored: listeners run only when the status changes, never on a
     * timer, unlike the framework, which calls them about every periodMs while playing.
     */
    fun addProgressListener(listener: ProgressListener, periodMs: Long): Boolean {
        if (listener !in progressListeners) progressListeners.add(listener)
        return true
    }

    fun removeProgressListener(listener: ProgressListener) {
        progressListeners.remove(listener)
    }

    fun load(request: MediaLoadRequestData) {
        loadRequests.add(request)
        mediaInfo = request.mediaInfo
        approximateStreamPosition = request.currentTime
        mediaStatus = MediaStatus.Status(longArrayOf())
        idleReason = MediaStatus.IDLE_REASON_NONE
        setState(MediaStatus.PLAYER_STATE_LOADING)
        callbacks.toList().forEach { it.onMetadataUpdated() }
        // Always moves straight to playing, with no buffering, whereas a receiver loading with
        // autoplay off stays paused.
        setState(MediaStatus.PLAYER_STATE_PLAYING)
    }

    fun play() {
        if (mediaInfo != null) setState(MediaStatus.PLAYER_STATE_PLAYING)
    }

    fun pause() {
        if (mediaInfo != null) setState(MediaStatus.PLAYER_STATE_PAUSED)
    }

    fun stop() {
        if (mediaInfo == null) return
        idleReason = MediaStatus.IDLE_REASON_CANCELED
        mediaStatus = null
        setState(MediaStatus.PLAYER_STATE_IDLE)
    }

    fun seek(position: Long) {
        if (mediaInfo == null) return
        val duration = streamDuration
        approximateStreamPosition = if (duration > 0) position.coerceIn(0L, duration) else position.coerceAtLeast(0L)
        notifyStatus()
    }

    /**
     * Stand-in only: the receiver found [tracks] in the loaded stream, as a receiver reads them from
     * the manifest; the media info gets them and the metadata callbacks run.
     */
    fun receiveMediaTracks(tracks: List<MediaTrack>) {
        val info = mediaInfo ?: return
        mediaInfo = MediaInfo.Builder(info.contentId)
            .setContentUrl(info.contentUrl)
            .setContentType(info.contentType)
            .setStreamType(info.streamType)
            .setMetadata(info.metadata)
            .setCustomData(info.customData)
            .setStreamDuration(info.streamDuration)
            .setAdBreaks(info.adBreaks)
            .setMediaTracks(tracks)
            .build()
        callbacks.toList().forEach { it.onMetadataUpdated() }
        notifyStatus()
    }

    fun setActiveMediaTracks(trackIds: LongArray) {
        if (mediaInfo == null) return
        mediaStatus = MediaStatus.Status(trackIds)
        notifyStatus()
    }

    private fun setState(state: Int) {
        playerState = state
        notifyStatus()
    }

    private fun notifyStatus() {
        callbacks.toList().forEach { it.onStatusUpdated() }
        progressListeners.toList().forEach { it.onProgressUpdated(approximateStreamPosition, streamDuration) }
    }
}
