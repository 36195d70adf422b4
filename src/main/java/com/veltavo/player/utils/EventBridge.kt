/*
 * Logs every event on the player event bus by class simple name between host start and stop.
 * onStart clears any earlier subscription before subscribing, so repeated starts never log an
 * event twice. onStop clears the subscription, and onDestroy disposes the composite for good.
 */
package com.veltavo.player.utils

import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Bridges the session's event stream to the player log while the host is started: every event
 * published on the bus is written as a debug line with its type, until the host stops.
 */
class EventBridge(
    private val eventObservables: PlayerEventObservables
) : PlayerLifecycleObserver {

    override val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private val eventDisposables = CompositeDisposable()

    override fun onStart(lifecycleEvent: LifecycleEvent.OnStartEvent) {
        eventDisposables.clear()
        eventObservables.allEventsObservable
            .subscribe({ event -> PlayerLogger.debugWithTag(TAG, event.javaClass.simpleName) }, PlayerLogger::debugThrowable)
            .addTo(eventDisposables)
    }

    override fun onStop(lifecycleEvent: LifecycleEvent.OnStopEvent) {
        eventDisposables.clear()
    }

    override fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {
        // After dispose, any subscription later added to eventDisposables is disposed at once, so
        // an onStart after destroy logs nothing.
        eventDisposables.dispose()
    }

    private companion object {
        const val TAG = "EventBridge"
    }
}
