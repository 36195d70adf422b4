/*
 * Base for overlay presenters that owns a shared CompositeDisposable and ties its teardown to the
 * lifecycle: bindLifecycle registers the subclass's view as an observer, and a stop disposes only
 * while the app is in the background.
 */
package com.veltavo.overlay.extraoverlay

import androidx.lifecycle.LifecycleObserver
import com.veltavo.utils.lifecycle.LifecycleManager
import com.veltavo.utils.lifecycle.LifecycleProvider
import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter(
    private val view: OverlayPresenter.OverlayView,
    private val lifecycleManager: LifecycleManager,
    private val lifecycleProvider: LifecycleProvider
) : OverlayPresenter {
    val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.e()
    }

    override fun bindLifecycle() {
        // getOverlayView() must return an object that is also a LifecycleObserver, or this cast
        // throws.
        lifecycleProvider.bind(getOverlayView() as LifecycleObserver)
    }

    override fun onStop() {
        if (lifecycleManager.isInBackground() == false) {
            return
        }

        dispose()
    }

    abstract fun getOverlayView(): OverlayPresenter.OverlayView
}
