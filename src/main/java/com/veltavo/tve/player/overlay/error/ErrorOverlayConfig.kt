/*
 * Holds the settings that one error overlay is built from; retry stays off unless shouldRetry is
 * passed as true.
 */
package com.veltavo.tve.player.overlay.error

class ErrorOverlayConfig(
    val id: String,
    val zOrderIndex: Int,
    val policy: ErrorOverlayContent,
    val shouldRetry: Boolean = false
)
