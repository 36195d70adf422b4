/*
 * Lets a class receive player lifecycle events through overridable hooks. observeLifecycleEvent
 * subscribes to an event stream and routes each event type to its hook, and every hook does
 * nothing by default. The subscription stays in compositeDisposable until a destroy event arrives.
 */
package com.veltavo.player.utils.lifecycle

import androidx.lifecycle.LifecycleObserver
import com.veltavo.player.common.events.LifecycleEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

interface PlayerLifecycleObserver : LifecycleObserver {
    /**
     * Holds the event subscription and is cleared on destroy.
     */
    val compositeDisposable: CompositeDisposable

    fun observeLifecycleEvent(lifecycleEventObservable: Observable<LifecycleEvent>, lifecycleObserversManager: LifecycleObserversManager) {
        lifecycleEventObservable.subscribe { event: LifecycleEvent ->
            when (event) {
                is LifecycleEvent.OnStartEvent -> { onStart(event) }
                is LifecycleEvent.OnResumeEvent -> { onResume(event) }
                is LifecycleEvent.OnPauseEvent -> { onPause(event) }
                is LifecycleEvent.OnStopEvent -> { onStop(event) }
                is LifecycleEvent.OnDestroyEvent -> {
                    // The hook runs first. Clearing then disposes this same subscription so no
                    // later events arrive, and finally the manager drops the observer, which stops
                    // Koin if it was the last one.
                    onDestroy(event)
                    compositeDisposable.clear()
                    lifecycleObserversManager.removeObserver(this)
                }
                is LifecycleEvent.BackgroundEnteredEvent -> { onBackgroundEntered(event) }
                is LifecycleEvent.ForegroundEnteredEvent -> { onForegroundEntered(event) }
            }
        }.addTo(compositeDisposable)
    }

    /**
     * Each hook is a no-op by default, so implementers override only the events they need.
     */
    fun onBackgroundEntered(lifecycleEvent: LifecycleEvent.BackgroundEnteredEvent) {}
    fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {}
    fun onForegroundEntered(lifecycleEvent: LifecycleEvent.ForegroundEnteredEvent) {}
    fun onPause(lifecycleEvent: LifecycleEvent.OnPauseEvent) {}
    fun onResume(lifecycleEvent: LifecycleEvent.OnResumeEvent) {}
    fun onStart(lifecycleEvent: LifecycleEvent.OnStartEvent) {}
    fun onStop(lifecycleEvent: LifecycleEvent.OnStopEvent) {}
}
