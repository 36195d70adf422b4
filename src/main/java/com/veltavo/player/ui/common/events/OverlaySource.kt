package com.veltavo.player.ui.common.events

/**
 * The origin of a user interaction an overlay reports to the container, published to the player's
 * UI events as an [OverlaySourceEvent].
 */
interface OverlaySource
