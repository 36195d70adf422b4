package com.veltavo.tve.player.overlay

import android.content.Context
import android.view.ViewGroup
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayPolicy
import com.veltavo.tve.player.overlay.view.PartnerOverlayView

/**
 * Wraps a partner overlay view as a player overlay, taking id, priority and policy from the
 * config.
 */
class PartnerLogoOverlay(
    context: Context,
    partnerLogoConfig: PartnerLogoConfig,
    private val partnerLogoOverlayViewModel: PartnerLogoOverlayViewModel
) : Overlay {
    override val id: String = partnerLogoConfig.id
    override val playbackState: OverlayPolicy = partnerLogoConfig.policy
    /**
     * The view is built once and bound to the view model at construction, so view always
     * returns the same instance.
     */
    override val view: ViewGroup = PartnerOverlayView(context = context).apply {
        bindViewModel(partnerLogoOverlayViewModel)
    }
    override val priority: Int = partnerLogoConfig.zOrderIndex

    /**
     * Releasing disposes the view model's event subscriptions; the view itself is not torn down
     * here.
     */
    override fun release() {
        partnerLogoOverlayViewModel.dispose()
    }
}
