/*
 * Declares the operations a host uses on the outer player container: fullscreen entry and exit,
 * which report through their Boolean whether anything changed, release, and an orientation
 * request.
 */
package com.veltavo.player.ui.core.view

/**
 * The outer player container: moves the player in and out of fullscreen and releases itself.
 */
interface PlayerContainer {

    /**
     * @return True if fullscreen was entered, false if it was already active.
     */
    fun enterFullscreen(): Boolean

    /**
     * @param unlockOrientation True to give the orientation back to the sensor or user.
     */
    fun exitFullscreen(unlockOrientation: Boolean): Boolean

    fun release()

    /**
     * Requests an [android.content.pm.ActivityInfo] screen orientation from the hosting activity.
     */
    fun setOrientation(orientation: Int)
}
