/*
 * Turns receiver errors reported by the cast interactor into a player error state, for as long as
 * the player lifecycle is started. onStart resets and subscribes to cast events, keeping only
 * CastReceiverError. Each such event pushes an ErrorEvent through the PlayerStateManager, and
 * onStop drops the subscription.
 */
package com.veltavo.player.cast

import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.utils.ErrorType
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Observe cast events and process it to create error states, if required, and propagate those errors
 * to all observers via the PlayerStateManager.
 */
internal class CastErrorHandler(
    private val castInteractor: CastInteractor,
    private val playerStateManager: PlayerStateManager
) : PlayerLifecycleObserver {

    /**
     * Holds the cast event subscription and is cleared on both start and stop.
     */
    private val disposables = CompositeDisposable()

    override val compositeDisposable: CompositeDisposable =
        CompositeDisposable()

    private fun cleanUp() {
        disposables.clear()
    }

    private fun observeCastEvents() {
        castInteractor.observeCastEvents()
            .filter { event -> event == CastEvent.CastReceiverError }
            .subscribe { setCastErrorState() }
            .addTo(disposables)
    }

    private fun setCastErrorState() {
        // Every receiver error maps to the same Chromecast_NotFound code with a generic exception,
        // so observers cannot tell receiver errors apart.
        playerStateManager.onPlaybackStateChanged(
            PlayerEvent.ErrorEvent(
                errorCode = ErrorType.ServiceHolder.CastError.Chromecast_NotFound.errorCode,
                exception = Exception("Unrecoverable error on cast remote player")
            )
        )
    }

    override fun onStart(lifecycleEvent: LifecycleEvent.OnStartEvent) {
        // Clearing first means a repeated onStart without an onStop leaves one subscription, not
        // two.
        cleanUp()
        observeCastEvents()
    }

    override fun onStop(lifecycleEvent: LifecycleEvent.OnStopEvent) {
        cleanUp()
    }
}
