package com.veltavo.player.ui.common.overlay

/**
 * How an overlay's view appears or disappears.
 */
sealed class OverlayBehavior {
    /** The visibility changes at once. */
    object Default : OverlayBehavior()

    /** The change runs as a delayed [android.transition.Transition] on the overlay's view. */
    class Transition(val transition: android.transition.Transition) : OverlayBehavior()

    /** The overlay animates itself; [animation] runs the given end action when it finishes. */
    class Animated(val animation: (onEnd: () -> Unit) -> Unit) : OverlayBehavior()
}
