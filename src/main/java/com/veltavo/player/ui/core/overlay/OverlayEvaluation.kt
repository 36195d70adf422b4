package com.veltavo.player.ui.core.overlay

import com.veltavo.player.ui.common.PlaybackApi

/**
 * The result of an overlay evaluation.
 *
 * @property canBeShown A flag indicating whether an overlay can be shown.
 * @property prohibitedPlaybackApis The API controls that are prohibited during overlay display.
 * @property overlaysToBeHidden The IDs of the overlays that must be hidden.
 */
class OverlayEvaluation(
    val canBeShown: Boolean,
    val prohibitedPlaybackApis: Set<PlaybackApi>,
    val overlaysToBeHidden: Set<String>
)
