/*
 * Answers a visibility request; visible holds the outcome, and each subclass adds data or a
 * reason.
 */
package com.veltavo.player.ui.common.overlay

sealed class OverlayVisibilityResult(val visible: Boolean) {
    class OverlayVisibilityResultWithData(data: OverlayVisibilityData? = null, visible: Boolean): OverlayVisibilityResult(visible)

    class OverlayVisibilityResultWithReason(val reason: String? = null, visible: Boolean): OverlayVisibilityResult(visible)
}
