package com.veltavo.player.common.events

/**
 * It contains current video view width and height.
 *
 * @param width current video view width
 * @param height current video view height
 */
data class PlayerVideoViewSizeChangedEvent(val width: Int, val height: Int) : SessionAware()
