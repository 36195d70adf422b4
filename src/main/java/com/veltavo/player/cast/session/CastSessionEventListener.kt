/*
 * Keeps one piece of state between callbacks: the interrupted content is captured in
 * onSessionEnding, emitted with Ended in onSessionEnded, and then reset. A resume maps to
 * PlaybackStart and a failed resume to Ended with no content. Resuming and suspension emit
 * nothing.
 */
package com.veltavo.player.cast.session

import com.veltavo.player.cast.data.InterruptedContentType
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Session manager listener that republishes the session callbacks as [CastSessionEvent]s. The
 * receiver position is taken while the session is ending, before its media client goes away.
 */
class CastSessionEventListener : SessionManagerListener<CastSession> {
    private val subject = PublishSubject.create<CastSessionEvent>()
    /**
     * Starts as None and returns to None after each Ended, so a session that ends without an
     * ending callback reports no content.
     */
    private var interruptedContentType: InterruptedContentType = InterruptedContentType.None

    fun listen(): Observable<CastSessionEvent> = subject

    override fun onSessionStarting(session: CastSession) {
        subject.onNext(CastSessionEvent.Starting)
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        subject.onNext(CastSessionEvent.Started(session.castDevice.friendlyName))
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        subject.onNext(CastSessionEvent.StartFailed)
    }

    override fun onSessionEnding(session: CastSession) {
        val client = session.remoteMediaClient
        // Live streams and a client without media record None; for example, a buffered item at
        // 95000 ms records Content(95000).
        interruptedContentType = if (client.mediaInfo != null && !client.isLiveStream) {
            InterruptedContentType.Content(client.approximateStreamPosition)
        } else {
            InterruptedContentType.None
        }
    }

    override fun onSessionEnded(session: CastSession, error: Int) {
        subject.onNext(CastSessionEvent.Ended(interruptedContentType))
        // Reset after emitting, so a later session cannot reuse this position.
        interruptedContentType = InterruptedContentType.None
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) = Unit

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        subject.onNext(CastSessionEvent.PlaybackStart)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        // A failed resume is reported as a session end with nothing to continue from.
        subject.onNext(CastSessionEvent.Ended(InterruptedContentType.None))
    }

    override fun onSessionSuspended(session: CastSession, reason: Int) = Unit
}
