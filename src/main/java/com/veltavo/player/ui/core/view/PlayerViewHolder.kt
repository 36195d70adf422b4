/*
 * Frame that fills its parent and stores the player view's state: fullscreen flag, orientation,
 * loaded flag and the container callbacks. Those callbacks get the first look at keys in
 * handleKeyEvent, ahead of the focused child. setFullscreen and applyConfigChange only update the
 * stored fields and layout; the holder does not move itself into or out of fullscreen.
 */
package com.veltavo.player.ui.core.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.utils.log.PlayerLogger

/**
 * The player view inside [ParentPlayerContainerView]: holds the video container (added by the
 * player at index 0) and the overlays above it.
 */
class PlayerViewHolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), PlayerContainer2 {

    var isFullscreen: Boolean = false
        private set

    /**
     * Holds a Configuration orientation value, starting from the current one; applyConfigChange
     * keeps it in step.
     */
    var orientation: Int = context.resources.configuration.orientation
        private set

    /** True once content was loaded into the player. */
    var isPlayerLoaded: Boolean = false
        private set

    /**
     * Null until set, in which case handleKeyEvent goes straight to the focused child.
     */
    private var containerControlCallbacks: ContainerControlCallbacks? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The holder takes focus itself only when no descendant wants it.
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
    }

    /**
     * Gives the overlays (through the container callbacks) and then the focused child the first
     * chance to handle the key.
     * @return True if one of them consumed it.
     */
    fun handleKeyEvent(event: KeyEvent): Boolean =
        containerControlCallbacks?.onKeyEvent(event) == true || focusedChild?.dispatchKeyEvent(event) == true

    override fun setContainerControlCallbacks(containerControlCallbacks: ContainerControlCallbacks) {
        this.containerControlCallbacks = containerControlCallbacks
    }

    override fun setPlayerLoaded(isPlayerLoaded: Boolean) {
        this.isPlayerLoaded = isPlayerLoaded
    }

    fun setFullscreen(fullscreen: Boolean) {
        // A repeat call is a no-op, so no extra layout pass runs.
        if (isFullscreen == fullscreen) return
        isFullscreen = fullscreen
        // Both directions end with MATCH_PARENT in each dimension; only isFullscreen differs.
        layoutParams = (layoutParams ?: LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)).apply {
            width = LayoutParams.MATCH_PARENT
            height = LayoutParams.MATCH_PARENT
        }
        requestLayout()
    }

    fun applyOrientation(orientation: Int) {
        this.orientation = orientation
    }

    fun applyConfigChange(oldConfig: Configuration, newConfig: Configuration, description: String) {
        PlayerLogger.debug("$TAG config change: $description")
        // Only an orientation difference is applied; every other change is just logged.
        if (oldConfig.orientation != newConfig.orientation) {
            applyOrientation(newConfig.orientation)
        }
    }

    private companion object {
        const val TAG = "PlayerViewHolder"
    }
}
