/*
 * Three fixed values, so a when over a seek's initiator can cover them all.
 */
package com.veltavo.adtech.core.models

/** Who asked for a seek: the viewer, the player itself, or a plugin (such as the ad skip rules). */
enum class SeekInitiator {
    USER,
    PLAYER,
    PLUGIN,
}
