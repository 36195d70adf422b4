/*
 * Turns cast receiver errors into a player error state while the lifecycle is started. On start it
 * subscribes to cast events, keeps only CastReceiverError and pushes
 * PlayerState.Error.UnknownError into the shared player state observable. On stop that
 * subscription is dropped.
 */
package com.veltavo.cast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import castinteractor.CastEvent
import castinteractor.CastInteractor
import io.reactivex.disposables.CompositeDisposable
import player.StateObservable
import rxextensions.addTo
import state.PlayerState

class CastErrorHandler(
    private val castInteractor: CastInteractor,
    private val playerStateObservable: StateObservable<PlayerState>
) : LifecycleObserver {

    private var lifecycleOwner: Lifecycle? = null
    private val disposables = CompositeDisposable()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Clearing first keeps repeated starts from stacking duplicate subscriptions.
        disposables.clear()
        castInteractor.observeCastEvents()
            .filter { it == CastEvent.CastReceiverError }
            .subscribe { playerStateObservable.onNext(PlayerState.Error.UnknownError) }
            .addTo(disposables)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Receiver errors that arrive while stopped are not reported.
        disposables.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycleOwner?.removeObserver(this)
        lifecycleOwner = null
    }
}
