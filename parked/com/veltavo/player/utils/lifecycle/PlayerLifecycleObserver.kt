package com.veltavo.player.utils.lifecycle

import androidx.lifecycle.b0
import com.veltavo.player.common.events.LifecycleEvent
import io.reactivex.disposables.b
import io.reactivex.rxkotlin.addTo
import io.reactivex.t

interface PlayerLifecycleObserver : b0 {
    val compositeDisposable: b

    fun observeLifecycleEvent(lifecycleEventObservable: t<LifecycleEvent>, lifecycleObserversManager: LifecycleObserversManager) {
        // One subscription per observer; it is added to compositeDisposable so disposal stops
        // further events.
        lifecycleEventObservable.subscribe { event: LifecycleEvent ->
            when (event) {
                is LifecycleEvent.OnStartEvent -> { onStart(event) }
                is LifecycleEvent.OnResumeEvent -> { onResume(event) }
                is LifecycleEvent.OnPauseEvent -> { onPause(event) }
                is LifecycleEvent.OnStopEvent -> { onStop(event) }
                is LifecycleEvent.OnDestroyEvent -> {
                    onDestroy(event)
                    // Disposing inside the callback ends this subscription after destroy, so no
                    // later events reach this observer.
                    compositeDisposable.e()
                    // Removal comes after disposal, and may stop Koin if this was the last active
                    // observer.
                    lifecycleObserversManager.removeObserver(this)
                }
                is LifecycleEvent.BackgroundEnteredEvent -> { onBackgroundEntered(event) }
                is LifecycleEvent.ForegroundEnteredEvent -> { onForegroundEntered(event) }
            }
        }.addTo(compositeDisposable)
    }

    /**
     * Defaults do nothing, so observers override only the events they handle.
     */
    fun onBackgroundEntered(lifecycleEvent: LifecycleEvent.BackgroundEnteredEvent) {}
    fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {}
    fun onForegroundEntered(lifecycleEvent: LifecycleEvent.ForegroundEnteredEvent) {}
    fun onPause(lifecycleEvent: LifecycleEvent.OnPauseEvent) {}
    fun onResume(lifecycleEvent: LifecycleEvent.OnResumeEvent) {}
    fun onStart(lifecycleEvent: LifecycleEvent.OnStartEvent) {}
    fun onStop(lifecycleEvent: LifecycleEvent.OnStopEvent) {}
}
