/*
 * Wraps an error overlay view as an Overlay. Its id, priority and policy come straight from the
 * given config, and its view is an ErrorOverlayView bound to the view model when the overlay is
 * built.
 */
package com.veltavo.tve.player.overlay.error

import android.content.Context
import android.view.ViewGroup
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayPolicy
import com.veltavo.tve.player.overlay.view.ErrorOverlayView

@Suppress("unused")
class ErrorOverlay(
    context: Context,
    overlayConfig: ErrorOverlayConfig,
    playerErrorOverlayViewModel: PlayerErrorOverlayViewModel
) : Overlay {

    private val viewModel = playerErrorOverlayViewModel
    override val playbackState: OverlayPolicy = overlayConfig.policy
    override val id: String = overlayConfig.id
    override val priority: Int = overlayConfig.zOrderIndex
    override val view: ViewGroup = ErrorOverlayView(context).apply {
        bindViewModel(playerErrorOverlayViewModel)
    }

    /**
     * Disposing the view model ends its playback-state subscription, so no more error events reach
     * the view.
     */
    override fun release() {
        viewModel.dispose()
    }
}
