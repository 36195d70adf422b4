/*
 * Source of a seek request, so handlers can tell user seeks apart.
 */
package com.veltavo.player.common.core

/**
 * Who asked for a seek: the user through the player's API or controls, the player itself, or a
 * plugin (such as the ad-tech rules).
 */
enum class SeekInitiator {
    USER,
    PLAYER,
    PLUGIN
}
