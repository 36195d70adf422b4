package com.ralranex.adtech.ad.ui

import com.veltavo.player.ui.common.overlay.OverlayFactory

/**
 * Adds no members of its own to OverlayFactory.
 */
class AdOverlay : OverlayFactory
