/*
 * Overlay that owns a track selection view built by a factory and bound to a presenter.
 * Construction creates and binds the first view and subscribes forever to the presenter's
 * selectedIndex. Each emission replaces the view with a freshly bound one and calls requestPlay
 * with the overlay id. Id, policy and priority come from the config, with the UInt z-order index
 * converted to Int. release() unsubscribes and then disposes the presenter.
 */
package com.veltavo.player.overlay.trackselection

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks

internal class TrackSelectionOverlay<V>(
    overlayConfig: TrackSelectionOverlayConfig,
    private val playerCallbacks: PlaybackCallbacks,
    private val viewFactory: () -> V,
    private val trackSelectionOverlayViewModel: TrackSelectionPresenter
) : Overlay where V : ViewGroup, V : TrackSelectionViewBinder {

    private val overlayId = overlayConfig.id
    private val zOrderIndex = overlayConfig.zOrderIndex
    private val policy = overlayConfig.policy
    private var currentView: V

    private val stateObserver = Observer<Int> {
        recreateView(it)
    }

    init {
        currentView = viewFactory().apply { bind(trackSelectionOverlayViewModel) }
        trackSelectionOverlayViewModel.selectedIndex.observeForever(stateObserver)
    }

    fun recreateView(state: Int) {
        val newView = viewFactory().apply { bind(trackSelectionOverlayViewModel) }
        setView(newView)

        playerCallbacks.requestPlay(id)
    }

    override val priority: Int get() = zOrderIndex.toInt()

    override val id: String get() = overlayId

    override val view: V get() = currentView

    override val playbackState: TrackSelectionOverlayPolicy get() = policy

    fun setView(newView: V) {
        currentView = newView
    }

    /**
     * The observer is removed first so no recreation happens after disposal; LiveData never
     * removes observeForever subscriptions on its own.
     */
    override fun release() {
        trackSelectionOverlayViewModel.selectedIndex.removeObserver(stateObserver)

        trackSelectionOverlayViewModel.dispose()
    }
}
