package com.veltavo.player.ui.common.ui

/**
 * A time bar that reports where it drew its ad markers.
 */
internal interface AdMarkerTimeBar {
    /**
     * The rectangles of the ad markers, in the time bar's coordinates; null until they are drawn.
     */
    val adMarkerRectsInTimeBar: Array<AdMarkerRect>?
}

/**
 * A rectangle of a time bar element (mutable, so one instance can be reused).
 */
internal data class AdMarkerRect(var top: Int = 0, var left: Int = 0, var bottom: Int = 0, var right: Int = 0)

/**
 * A point in window coordinates.
 */
internal data class WindowPoint(val x: Int, val y: Int)
