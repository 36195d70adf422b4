package com.veltavo.player.ui.overlay.cast

/**
 * Defaults of the cast overlay.
 */
object AnnotationNode {
    const val DEFAULT_ID = "cast_overlay"

    fun defaultConfig(): CastOverlayConfig = CastOverlayConfig(
        id = DEFAULT_ID,
        zOrderIndex = 0u,
        policy = GroupNode()
    )
}
