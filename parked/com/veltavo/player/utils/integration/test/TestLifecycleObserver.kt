package com.veltavo.player.utils.integration.test

import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import io.reactivex.disposables.b

class TestLifecycleObserver(
        private val eventConsumer: PlayerEventObservables
) : PlayerLifecycleObserver {

    private val disposables: b = b()
    /**
     * Holds the lifecycle subscription, which the shared observer logic disposes on destroy.
     */
    override val compositeDisposable: b = b()

    private fun handleStart() {
        // Nothing to set up on start.
    }

    private fun handleStop() {
        // Only the private disposables are cleared on stop; compositeDisposable stays active so
        // later events still arrive.
        disposables.e()
    }

    override fun onStart(lifecycleEvent: LifecycleEvent.OnStartEvent) {
        handleStart()
    }

    override fun onStop(lifecycleEvent: LifecycleEvent.OnStopEvent) {
        handleStop()
    }
}
