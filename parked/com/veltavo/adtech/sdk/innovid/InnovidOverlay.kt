/*
 * Provides an OverlayFactory whose makeOverlay ignores all its arguments and returns null, so no
 * overlay is ever created through it.
 */
package com.veltavo.adtech.sdk.innovid

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.OverlayFactory

internal class InnovidOverlay : OverlayFactory {

    /**
     * Callers receive null for any input.
     */
    override fun makeOverlay(
        overlayParams: OverlayParams,
        lifecycleObserver: LifecycleObserver?,
        playbackCallbacks: PlaybackCallbacks,
        playerEventObservables: PlayerEventObservables
    ): Overlay? = null
}
