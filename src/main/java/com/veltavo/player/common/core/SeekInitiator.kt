package com.veltavo.player.common.core

/**
 * Who asked for a seek: the user through the player's API or controls, or the player itself.
 */
enum class SeekInitiator {
    USER,
    PLAYER
}
