/*
 * Turns the two remote media client callbacks into a stream; the subject is a PublishSubject, so a
 * subscriber sees only callbacks that fire after it subscribes.
 */
package com.veltavo.player.cast.receiver

import com.google.android.gms.cast.framework.media.RemoteMediaClient
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Registered on the remote media client; republishes its callbacks as [RemotePlayerStatus].
 */
class RemoteMediaClientListener : RemoteMediaClient.Callback() {
    private val subject = PublishSubject.create<RemotePlayerStatus>()

    fun listen(): Observable<RemotePlayerStatus> = subject

    /**
     * Carries no payload; the status itself stays on the client.
     */
    override fun onStatusUpdated() {
        subject.onNext(RemotePlayerStatus.StatusUpdated)
    }

    override fun onMetadataUpdated() {
        subject.onNext(RemotePlayerStatus.MetadataUpdated)
    }
}
