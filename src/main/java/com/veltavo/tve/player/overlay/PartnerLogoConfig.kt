package com.veltavo.tve.player.overlay

/**
 * PartnerLogoOverlay reads these values as its id, priority and playbackState.
 */
class PartnerLogoConfig(val id: String, val zOrderIndex: Int, val policy: PartnerLogoPolicy)
