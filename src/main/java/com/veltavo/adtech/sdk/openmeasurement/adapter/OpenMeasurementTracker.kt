/*
 * The tracker contract a player plugin uses: events come in through one Subject, fed over time by
 * observers from eventObserver, and start and release bracket the tracker's handling of them.
 */
package com.veltavo.adtech.sdk.openmeasurement.adapter

import com.veltavo.adtech.sdk.openmeasurement.models.AdEvent
import io.reactivex.Observer
import io.reactivex.observers.DisposableObserver
import io.reactivex.subjects.Subject
import timber.log.Timber

/**
 * The Open Measurement side a player plugin feeds: ad events go into [eventSubject], [start] makes
 * the tracker handle them and [release] ends its ad session and stops the handling.
 */
interface OpenMeasurementTracker {
    val eventSubject: Subject<AdEvent>

    fun start()

    fun release()

    /**
     * An observer that passes each ad event of one player on to [eventSubject]. The tracker
     * outlives that player, so the end or failure of its stream is not passed on.
     */
    fun eventObserver(): Observer<AdEvent> = object : DisposableObserver<AdEvent>() {
        // Passes each event on synchronously, on the thread that delivered it; each call of
        // eventObserver makes a fresh observer, so each player subscription can be disposed of on
        // its own.
        override fun onNext(event: AdEvent) = eventSubject.onNext(event)

        override fun onError(error: Throwable) = Timber.e(error, "Open Measurement ad events failed")

        override fun onComplete() = Unit
    }
}
