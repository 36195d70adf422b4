/*
 * Exposes a cast status view as an Overlay, copying id, priority and policy from its config and
 * disposing the view model on release.
 */
package com.veltavo.player.ui.overlay.cast

import android.content.Context
import android.view.ViewGroup
import com.veltavo.player.ui.common.overlay.Overlay

/**
 * Overlay displaying the status of the cast remote player.
 */
class CastOverlay(
        context: Context,
        overlayConfig: CastOverlayConfig,
        private val viewModel: CastOverlayViewModel
) : Overlay {
    override val id: String = overlayConfig.id
    /**
     * toInt reinterprets the bits, so a z-order index above Int.MAX_VALUE turns negative, e.g.
     * 4294967295u becomes -1.
     */
    override val priority: Int = overlayConfig.zOrderIndex.toInt()
    override val playbackState: CastOverlayPolicy = overlayConfig.policy
    override val view: ViewGroup = CastOverlayView(context).apply {
        bindViewModel(viewModel)
    }

    override fun release() {
        viewModel.dispose()
    }
}
