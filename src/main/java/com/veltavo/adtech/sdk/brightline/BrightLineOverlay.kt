/*
 * Presents a BrightLine view and its view model as a player overlay. Construction binds the model
 * to the view and starts watching the ad index. Release stops watching and frees the model's
 * resources.
 */
package com.veltavo.adtech.sdk.brightline

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.veltavo.adtech.sdk.brightline.view.BrightLineView
import com.veltavo.adtech.sdk.brightline.viewmodel.BrightLineViewModel
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayPolicy

class BrightLineOverlay internal constructor(
    overlayConfig: BrightLineOverlayConfig,
    private val viewModel: BrightLineViewModel,
    private val brightLineView: BrightLineView
) : Overlay {
    override val id: String = overlayConfig.id
    override val playbackState: OverlayPolicy = overlayConfig.policy
    /**
     * The unsigned z-order becomes the priority, so the default 209 stays 209, while values above
     * Int.MAX_VALUE would wrap negative.
     */
    override val priority: Int = overlayConfig.zOrderIndex.toInt()

    override var view: ViewGroup = brightLineView
    private val visibilityObserver = Observer<Int> {
        refreshView(it)
    }

    init {
        // Re-binds the view model to the view whenever the ad index changes.
        brightLineView.bindViewModel(viewModel)
        viewModel.adIndexData.observeForever(visibilityObserver)
    }

    private fun refreshView(value: Int) =
        brightLineView.bindViewModel(viewModel)

    override fun release() {
        // observeForever has no lifecycle, so this removal is what lets the LiveData drop this
        // overlay.
        viewModel.adIndexData.removeObserver(visibilityObserver)
        viewModel.releaseResources()
    }
}
