/*
 * Bridges Cast session callbacks into an Rx stream. start registers the listener with the session
 * manager and forwards its listen() events into one PublishSubject. Both start and stop first
 * dispose and unregister, so calling start again does not stack subscriptions. Observers from
 * observe() keep the same subject across restarts.
 */
package com.veltavo.player.cast.session

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

internal class CastSessionEventHandler constructor(private val sessionManager: SessionManager, private val castSessionEventListener: CastSessionEventListener) {

    private val subject: PublishSubject<CastSessionEvent> = PublishSubject.create()
    private var disposable: Disposable? = null

    fun observe(): Observable<CastSessionEvent> = subject

    fun start() {
        stopListening()

        sessionManager.addSessionManagerListener(castSessionEventListener, CastSession::class.java)

        disposable = castSessionEventListener.listen().subscribe { subject.onNext(it) }

        // Covers a session that was already connected when start ran. Because the subject is a
        // PublishSubject, only observers subscribed before start receive this event.
        sessionManager.currentCastSession?.apply {
            if (isConnected) {
                subject.onNext(CastSessionEvent.PlaybackStart)
            }
        }
    }

    fun stop() {
        stopListening()
    }

    private fun stopListening() {
        disposable?.dispose()
        sessionManager.removeSessionManagerListener(castSessionEventListener, CastSession::class.java)
    }
}
