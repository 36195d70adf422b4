/*
 * Groups an overlay's id, stacking index and visibility policy.
 */
package com.veltavo.adtech.sdk.pauseads

import com.veltavo.player.ui.common.overlay.OverlayPolicy

class PauseAdsOverlayConfig(
    val id: String,
    val zOrderIndex: Int,
    val policy: OverlayPolicy,
)
