/*
 * Listens for global layout passes, runs onLayoutChanges on each one, and detaches once
 * canStopListening returns true or the view lifecycle reaches ON_DESTROY. The caller sets
 * observedView and registers this listener with that view's tree observer. detach unregisters it
 * and replaces both lambdas with no-ops, so anything they captured is released.
 */
package com.veltavo.luna.utils

import android.view.View
import android.view.ViewTreeObserver

import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

class SafeOnGlobalLayoutListener(
    viewLifecycle: Lifecycle,
    var onLayoutChanges: (() -> Unit),
    var canStopListening: (() -> Boolean)
) : LifecycleObserver, ViewTreeObserver.OnGlobalLayoutListener {

    var observedView: View? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        detach()
    }

    init {
        viewLifecycle.addObserver(this)
    }

    fun detach() {
        observedView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        observedView = null

        onLayoutChanges = {}
        canStopListening = { true }
    }

    override fun onGlobalLayout() {
        onLayoutChanges.invoke()

        if (canStopListening.invoke()) {
            detach()
        }
    }
}
