/*
 * Passes the overlay factories, the container views, the lifecycle manager, the playback config
 * and the styling to an OverlayCoordinator in one initialize call from the constructor. The class
 * keeps no fields, so creating an instance is its whole effect. PlayerBuilder gets it from a Koin
 * scope with these values as parameters.
 */
package com.veltavo.player.ui.core

import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.styling.StylingConfig
import com.veltavo.player.ui.core.overlay.OverlayCoordinator
import com.veltavo.player.ui.core.view.ParentPlayerContainerView
import com.veltavo.player.ui.core.view.PlayerViewHolder
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager

internal class OverlayBinder(
    parentPlayerContainerView: ParentPlayerContainerView,
    defaultPlayerView: PlayerViewHolder,
    overlayCoordinator: OverlayCoordinator,
    playerOverlayCreators: List<OverlayFactory>,
    lifecycleObserversManager: LifecycleObserversManager,
    playerConfig: PlaybackConfig,
    stylingOverrides: StylingConfig
) {
    /**
     * The factory list comes first here although it is fourth in the constructor, because
     * positional arguments must follow initialize's own declared order.
     */
    init {
        // The overlays are bound as soon as the binder is created.
        overlayCoordinator.initialize(
            playerOverlayCreators,
            parentPlayerContainerView,
            defaultPlayerView,
            lifecycleObserversManager,
            playerConfig,
            stylingOverrides
        )
    }
}
