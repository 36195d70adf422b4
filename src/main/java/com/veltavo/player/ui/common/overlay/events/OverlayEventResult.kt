/*
 * Two data-free singletons, so callers test the outcome with is or an equality check.
 */
package com.veltavo.player.ui.common.overlay.events

/**
 * Whether an overlay's analytics event was passed on, or dropped for coming too often.
 */
sealed class OverlayEventResult {
    object Forwarded : OverlayEventResult()
    object Dropped : OverlayEventResult()
}
