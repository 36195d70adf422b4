/*
 * Wraps the up-next view and its view model as a player overlay, taking its id, playback policy
 * and priority from the config. The factory lambda builds the first view and binds it at once.
 * Each later value on the view model's progress data swaps in a fresh bound view and asks the
 * player to play. release detaches that observer before disposing the view model.
 */
package com.veltavo.player.ui.overlay.upnext

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks

internal class UpNextOverlay<V>(overlayConfig: UpNextOverlayConfig,
                       private val playerCallbacks: PlaybackCallbacks,
                       private val viewModel: UpNextViewModel,
                       private val viewFactory: () -> V) : Overlay where V : ViewGroup, V : ViewModelBinder {

    override val id = overlayConfig.id
    override val playbackState = overlayConfig.policy
    /**
     * toInt reinterprets the UInt bits, so a z-order above Int.MAX_VALUE turns negative; for
     * example 4294967295u becomes -1.
     */
    override val priority = overlayConfig.zOrderIndex.toInt()

    override var view: ViewGroup = viewFactory().also {
        it.bindViewModel(viewModel)
    }

    // recreates and rebinds the view whenever the view model signals a refresh
    private val progressObserver = Observer<Int> {
        viewFactory().also {
            it.bindViewModel(viewModel)
            view = it
        }
        playerCallbacks.requestPlay(id)
    }

    init {
        // observeForever is tied to no lifecycle, so this observer stays attached until release
        // removes it.
        viewModel.progressLiveData().observeForever(progressObserver)
    }

    override fun release() {
        // Removed before dispose, so the 0 that dispose posts neither rebuilds the view nor
        // requests play.
        viewModel.progressLiveData().removeObserver(progressObserver)
        viewModel.dispose()
    }
}
