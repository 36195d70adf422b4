/*
 * Adapts the client's progress callback into a stream of ProgressState values; as a PublishSubject
 * it replays nothing, so a late subscriber waits for the next update.
 */
package com.veltavo.player.cast.receiver

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Position and duration of the receiver's player, in milliseconds.
 */
data class ProgressState(val progressMs: Long, val durationMs: Long)

/**
 * Registered as the remote media client's progress listener; republishes each update.
 */
class RemotePlayerProgressListener : RemoteMediaClient.ProgressListener {
    private val subject = PublishSubject.create<ProgressState>()

    fun listen(): Observable<ProgressState> = subject

    /**
     * Each callback becomes a new ProgressState, even when the values repeat.
     */
    override fun onProgressUpdated(progressMs: Long, durationMs: Long) {
        subject.onNext(ProgressState(progressMs, durationMs))
    }
}
