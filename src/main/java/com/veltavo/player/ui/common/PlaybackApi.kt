/*
 * Lists nine commands, with seek and conditional seek kept apart, so policies can block each one
 * separately.
 */
package com.veltavo.player.ui.common

/**
 * The player commands an overlay's policy can withhold from the other overlays while it is shown.
 */
enum class PlaybackApi {
    LOAD,
    PLAY,
    PAUSE,
    STOP,
    SEEK,
    CONDITIONAL_SEEK,
    SKIP,
    TRACK_SELECTION,
    METADATA
}
