package com.veltavo.player.ui.common.overlay

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.styling.StylingConfig

/**
 * Implementations build one overlay per call, wiring it to player events, dispatchers and the
 * container and playback callbacks it will use.
 */
interface OverlayFactory {
    /**
     * A method to create and return single overlay instance which should be displayed
     * by container.
     * @param playerEvents PlayerEventObservables from player accessible by overlays if needed.
     * @param overlayDispatcher Overlay event dispatcher.
     * @param playerCallbacks To pass player playback commands from overlay.
     * @param containerControlCallbacks To pass container control commands from overlay.
     * @param messageDispatcher To pass messages to listeners.
     *
     * @return The created overlay.
     */
    fun createOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener
    ): Overlay

    /**
     * Expanded interface that provides a mechanism to override styled components in any overlay.
     * By default, this method will call the normal [createOverlay] method.
     *
     * @param playerEvents PlayerEventObservables from player accessible by overlays if needed.
     * @param overlayDispatcher Overlay event dispatcher.
     * @param playerCallbacks To pass player playback commands from overlay.
     * @param containerControlCallbacks To pass container control commands from overlay.
     * @param messageDispatcher To pass messages to listeners.
     * @param stylingOverrides Config that needs to be passed into styled components.
     *
     * @return The created overlay.
     */
    fun createStyledOverlay(
        playerEvents: PlayerEventObservables,
        overlayDispatcher: OverlayEventMapper,
        playerCallbacks: PlaybackCallbacks,
        containerControlCallbacks: ContainerControlCallbacks,
        messageDispatcher: OverlayMessageListener,
        stylingOverrides: StylingConfig
    ): Overlay =
        createOverlay(playerEvents, overlayDispatcher, playerCallbacks, containerControlCallbacks, messageDispatcher)
}
