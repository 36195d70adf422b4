package com.veltavo.player.overlay.interoverlaycontract

/**
 * Where the controls' time bar lies: its left edge in the window and its width, in pixels.
 */
data class TimeBarBounds(val absoluteLeftEdge: Int = 0, val measuredWidth: Int = 0)

/**
 * The space the controls' time bar takes from the bottom of the player, in pixels.
 */
data class TimeBarPadding(val timeBarTopEdgePosition: Int)
