package com.veltavo.player.overlay.trackselection

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks

class TrackSelectionOverlay<V>(
    overlayConfig: TrackSelectionOverlayConfig,
    private val playerCallbacks: PlaybackCallbacks,
    private val viewFactory: () -> V,
    private val trackSelectionOverlayViewModel: TrackSelectionPresenter
) : Overlay where V : ViewGroup, V : TrackSelectionViewBinder {

    private val overlayId = overlayConfig.id
    private val zOrderIndex = overlayConfig.zOrderIndex
    private val policy = overlayConfig.policy
    private var view: V

    /**
     * Each change of selected index builds a whole new view. The emitted value is passed on but
     * does not shape the new view.
     */
    private val stateObserver = Observer<Int> {
        recreateView(it)
    }

    /**
     * The first view is created and bound before observing starts. The observer is registered
     * without a lifecycle owner, so it stays active until release removes it.
     */
    init {
        view = viewFactory().apply { bind(trackSelectionOverlayViewModel) }
        trackSelectionOverlayViewModel.selectedIndexLive.j(stateObserver)
    }

    /**
     * Swaps in a freshly bound view and then asks playback to resume for this overlay's id.
     */
    fun recreateView(state: Int) {
        val newView = viewFactory().apply { bind(trackSelectionOverlayViewModel) }
        setView(newView)

        playerCallbacks.requestResume(getId())
    }

    override fun getPriority(): UInt = zOrderIndex

    override fun getId(): String = overlayId

    override fun getView(): V = view

    override fun getPlaybackState(): TrackSelectionOverlayPolicy = policy

    fun setView(newView: V) {
        view = newView
    }

    /**
     * The observer is removed before the presenter is disposed, so no change can reach a disposed
     * presenter.
     */
    override fun release() {
        trackSelectionOverlayViewModel.selectedIndexLive.n(stateObserver)

        trackSelectionOverlayViewModel.dispose()
    }
}
