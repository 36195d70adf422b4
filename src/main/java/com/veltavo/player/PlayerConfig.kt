package com.veltavo.player

import android.view.ViewGroup
import com.veltavo.player.common.core.SurfaceType

/**
 * Headless mode: the app renders the player into its own views instead of the SDK's player
 * container; the video surface goes into [videoContainer] and the subtitles into
 * [subtitleContainer].
 */
class PlayerConfig(
    val videoContainer: ViewGroup,
    val subtitleContainer: ViewGroup,
    val surfaceType: SurfaceType = SurfaceType.SURFACE_VIEW
)
