/*
 * Does nothing on start and, on stop, clears its own private disposables. The event subscription
 * made through the interface is kept in compositeDisposable, which this stop handler leaves
 * untouched.
 */
package com.veltavo.player.utils.integration.test

import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import io.reactivex.disposables.CompositeDisposable

class TestLifecycleObserver(
        private val eventConsumer: PlayerEventObservables
) : PlayerLifecycleObserver {

    /**
     * Cleared on every stop event, but the subscription from observeLifecycleEvent is not held
     * here.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    override val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private fun handleStart() {
        // Nothing to set up on start.
    }

    private fun handleStop() {
        disposables.clear()
    }

    override fun onStart(lifecycleEvent: LifecycleEvent.OnStartEvent) {
        handleStart()
    }

    override fun onStop(lifecycleEvent: LifecycleEvent.OnStopEvent) {
        handleStop()
    }
}
