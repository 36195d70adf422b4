/*
 * Adapts a SkipSectionOverlay view model and a factory-built view into an Overlay, taking id,
 * priority and policy from the config. The view is created and bound once at construction, and
 * release() disposes the view model.
 */
package com.veltavo.player.skipsection.overlay

import android.view.ViewGroup
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayPolicy

class SkipSectionOverlay2<V: SkipSectionOverlayView>(
    overlayConfig: SkipSectionOverlayConfig,
    private val viewFactory: () -> V,
    private val viewModel: SkipSectionOverlay,
) : Overlay {

    override val id: String = overlayConfig.id
    override val priority: Int = overlayConfig.zOrderIndex.toInt()
    override val playbackState: OverlayPolicy = overlayConfig.policy
    override val view: ViewGroup

    init {
        view = viewFactory().apply {
            bindViewModel(viewModel)
        }.view
    }

    override fun release() {
        viewModel.dispose()
    }
}
