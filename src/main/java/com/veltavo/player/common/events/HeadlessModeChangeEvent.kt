package com.veltavo.player.common.events

/**
 * Defines the event for headless mode changes and provides its current state
 */
data class HeadlessModeChangeEvent(
    var isEnabled: Boolean,
    var permittedOverlayIds: List<String>
) : SessionAware()
