/*
 * The two kinds of view the player can render video into.
 */
package com.veltavo.player.common.core

/**
 * Kind of view the video is rendered into.
 */
enum class SurfaceType {
    SURFACE_VIEW,
    TEXTURE_VIEW
}
