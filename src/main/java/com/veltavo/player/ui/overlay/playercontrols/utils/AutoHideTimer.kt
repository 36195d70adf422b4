package com.veltavo.player.ui.overlay.playercontrols.utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Helper class to provide auto-hiding functionality.
 */
class AutoHideTimer(private val autoHideDelayMs: Long) {

    /**
     * clear() rather than dispose() keeps the container usable for later start() calls.
     */
    private val disposables = CompositeDisposable()
    private var callback: (() -> Unit)? = null

    /**
     * Cancels auto-hide
     */
    fun cancelTimer() {
        disposables.clear()
    }

    /**
     * Cancels the previous timer and starts another one.
     * After the timer expires after [autoHideDelayMs], the callback will be invoked.
     */
    fun start() {
        // Clearing first leaves at most one pending timer, so every call pushes expiry a full
        // delay later.
        cancelTimer()

        // The callback is read when the timer fires on the main thread, so a later setCallback
        // still applies and null does nothing.
        Observable.timer(autoHideDelayMs, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { callback?.invoke() }
            .addTo(disposables)
    }

    /**
     * Resets the timer to its original state.
     */
    fun reset() {
        cancelTimer()
    }

    /**
     * Callback to be invoked when auto-hide happens.
     */
    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }
}
