/*
 * Backs its streams with Rx subjects. The session id sits in a BehaviorSubject seeded at
 * construction, collection ids in a BehaviorSubject with no start value, and payloads in a
 * PublishSubject. Subscribers of events miss anything tracked before they subscribed.
 */
package com.veltavo.tve.data.model.events

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.UUID
import timber.log.Timber

/**
 * The app's analytics event stream: takes the payloads the app reports, and holds the analytics
 * session id (a new one per tracker, that is per app run) and the collection the user last opened,
 * which the ad state reads.
 */
class DiscoveryEventTracker(sessionId: String = UUID.randomUUID().toString()) {

    /**
     * Replays the latest id to each new subscriber; no method here pushes another id.
     */
    private val sessionIds = BehaviorSubject.createDefault(sessionId)
    private val collectionIds = BehaviorSubject.create<String>()

    /** Every payload tracked, in order. */
    val events: PublishSubject<Any> = PublishSubject.create()

    fun trackEvent(payload: Any) {
        Timber.d("Event tracked: %s", payload)
        events.onNext(payload)
    }

    fun updateCollectionId(collectionId: String) = collectionIds.onNext(collectionId)

    /**
     * hide stops subscribers from casting the stream back to a subject and emitting into it.
     */
    fun observeSessionIdUpdate(): Observable<String> = sessionIds.hide()

    fun observeCollectionIdUpdate(): Observable<String> = collectionIds.hide()
}
