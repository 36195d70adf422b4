/*
 * Wraps a metadata view as a player overlay, taking its id, policy and priority from the config.
 * The view is built and bound to the view model on construction. It is built anew each time the
 * view model's playbackState changes. The observer is registered without a lifecycle owner, so
 * release must be called to unregister it and to dispose the view model's subscriptions.
 */
package com.veltavo.tve.player.overlay

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayPolicy
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks

class PlayerMetaDataOverlay<V>(
    playerMetaDataConfig: PlayerMetaDataConfig,
    private val playerCallbacks: PlaybackCallbacks,
    private val viewFactory: () -> V,
    private val playerMetaDataViewModel: PlayerMetaDataViewModel
) : Overlay where V : ViewGroup, V : MetaDataView {
    override val id = playerMetaDataConfig.id

    override val playbackState: OverlayPolicy = playerMetaDataConfig.policy

    override var view = viewFactory().also { it.bindViewModel(playerMetaDataViewModel) }

    override val priority = playerMetaDataConfig.zOrderIndex

    // Rebuilds the view each time the view model publishes a new orientation mode
    private val visibilityObserver =
        Observer<Int> {
            view = viewFactory().also {
                it.bindViewModel(playerMetaDataViewModel)
            }
            // Asks the player, on behalf of this overlay, to resume playback after the rebuild.
            playerCallbacks.requestPlay(overlayId = id)
        }

    init {
        // The observer first runs only once playbackState gets a value, since it starts with none.
        playerMetaDataViewModel.playbackState.observeForever(visibilityObserver)
    }
    override fun release() {
        playerMetaDataViewModel.playbackState.removeObserver(visibilityObserver)
        playerMetaDataViewModel.disposeSubscriptions()
    }
}
