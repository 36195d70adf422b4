package com.veltavo.player.common.events

/**
 * This event will be emitted when host fragment is resized.
 *
 * @param width host fragment width
 * @param height host fragment height
 */
data class HostPlayerContainerSizeChangedEvent(val width: Int, val height: Int) : SessionAware()
