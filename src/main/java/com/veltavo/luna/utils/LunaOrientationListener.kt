/*
 * Turns events from SimpleOrientationListener into OrientationState values on stateObservable, but
 * only between resume and pause. onResume subscribes and enables the listener, and onPause
 * disables it and disposes the subscription. In HYBRID mode, portrait gives LockedDefault and
 * anything else gives UnlockedLandscape; ANY mode follows the device; other modes always give
 * UnlockedLandscape. A state is posted only when it differs from the last one posted.
 */
package com.veltavo.luna.utils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

import io.reactivex.disposables.Disposable

import orientation.SimpleOrientationListener

class LunaOrientationListener(
    lifecycle: Lifecycle,
    val simpleOrientationListener: SimpleOrientationListener
) : LifecycleObserver {

    /**
     * Each resume replaces this with a new subscription, and the next pause disposes it.
     */
    var disposable: Disposable? = null

    val stateObservable = MutableLiveData<OrientationState>()
    /**
     * Starts null, so the first event always posts. It is not reset on pause, so an unchanged
     * state after resume is not posted again.
     */
    var currentState: OrientationState? = null

    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        simpleOrientationListener.disable()
        disposable?.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        disposable = simpleOrientationListener.orientationObservable.subscribe {
            // This default is kept for HYBRID in landscape and for any mode other than HYBRID and
            // ANY.
            var newState: OrientationState = OrientationState.UnlockedState.UnlockedLandscape

            when (simpleOrientationListener.configuration.mode) {
                SimpleOrientationListener.Companion.OrientationMode.HYBRID -> {
                    if (it.isPortrait()) {
                        newState = OrientationState.LockedState.LockedDefault
                    }
                }
                SimpleOrientationListener.Companion.OrientationMode.ANY -> {
                    newState = if (it.isPortrait()) {
                        OrientationState.UnlockedState.UnlockedPortrait
                    } else {
                        OrientationState.UnlockedState.UnlockedLandscape
                    }
                }
                else -> {
                    // noop
                }
            }

            if (currentState != newState) {
                currentState = newState
                // postValue can be called from any thread and delivers on the main thread; several
                // quick posts may reach observers only as the latest value.
                stateObservable.postValue(currentState)
            }
        }

        simpleOrientationListener.enable()
    }

    /**
     * LockedLandscape is never produced by this class.
     */
    sealed class OrientationState {
        sealed class LockedState : OrientationState() {
            object LockedDefault : LockedState()
            object LockedLandscape : LockedState()
        }

        sealed class UnlockedState : OrientationState() {
            object UnlockedPortrait : UnlockedState()
            object UnlockedLandscape : UnlockedState()
        }
    }
}
