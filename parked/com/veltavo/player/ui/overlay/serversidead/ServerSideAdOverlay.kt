package com.veltavo.player.ui.overlay.serversidead

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks

internal class ServerSideAdOverlay<V>(
    overlayConfig: ServerSideAdOverlayConfig,
    private val playerCallbacks: PlaybackCallbacks,
    private val viewModel: ServerSideAdOverlayViewModel,
    private val viewFactory: () -> V
) : Overlay where V : ViewGroup, V : ServerSideAdBinder {

    override val id = overlayConfig.id
    /**
     * Converting UInt to Int wraps z-orders above Int.MAX_VALUE to negative priorities.
     */
    override val priority = overlayConfig.zOrderIndex.toInt()
    override var view: ViewGroup
    override val playbackState = overlayConfig.policy
    private val visibilityObserver = Observer<Int> {
        // a new view is created and bound on every emitted value
        view = viewFactory().apply { bindViewModel(viewModel) }
        playerCallbacks.requestResume(id)
    }

    init {
        // If orientationMode already holds a value, observeForever delivers it at once and this
        // first view is replaced.
        view = viewFactory().apply {
            bindViewModel(viewModel)
        }
        // observeForever has no lifecycle owner, so the observer lives until release() removes it.
        viewModel.orientationMode.observeForever(visibilityObserver)
    }

    override fun release() {
        viewModel.orientationMode.removeObserver(visibilityObserver)
        viewModel.disposeSubscriptions()
    }
}
