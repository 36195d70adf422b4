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
    private val overlayId = partnerLogoConfig.id
    private val overlayLayer = partnerLogoConfig.policy
    /**
     * The view is built once and bound to the view model at construction, so getView always
     * returns the same instance.
     */
    private val metadataOverlayView: ViewGroup = PartnerOverlayView(context = context).apply {
        setViewModel(partnerLogoOverlayViewModel)
    }
    private val zOrderIndex = partnerLogoConfig.zOrderIndex

    override fun getId(): String = overlayId

    override fun getView(): ViewGroup = metadataOverlayView

    override fun getPriority(): Int = zOrderIndex

    override fun getPlaybackState(): OverlayPolicy = overlayLayer

    /**
     * Releasing disposes the view model's event subscriptions; the view itself is not torn down
     * here.
     */
    override fun release() {
        partnerLogoOverlayViewModel.dispose()
    }
}
