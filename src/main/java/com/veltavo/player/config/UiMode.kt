/*
 * Chooses landscape fullscreen only, or landscape and portrait as well.
 */
package com.veltavo.player.config

/**
 * Orientations and sizes the player's UI supports.
 */
enum class UiMode {
    ONLY_FULLSCREEN_LANDSCAPE,
    FULLSCREEN_LANDSCAPE_AND_LANDSCAPE_AND_PORTRAIT
}
