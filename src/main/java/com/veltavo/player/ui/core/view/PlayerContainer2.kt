package com.veltavo.player.ui.core.view

import android.view.View
import com.veltavo.player.ui.common.container.ContainerControlCallbacks

/**
 * Provides interfaces to manage and interact with a Player View container regardless of if fullscreen mode is enabled.
 */
interface PlayerContainer2 {

    /**
     * Attach a child View to this node.
     * @param view Child View to attach.
     */
    fun addView(view: View, index: Int)

    /**
     * Sets the callbacks that allow the player to control this container.
     */
    fun setContainerControlCallbacks(containerControlCallbacks: ContainerControlCallbacks)

    /**
     * Detach a child View from this node.
     * @param viewIndex Index of the child View to detach.
     */
    fun removeViewAt(viewIndex: Int)

    /**
     * Sets whether the player has been loaded or not.
     */
    fun setPlayerLoaded(isPlayerLoaded: Boolean)
}
