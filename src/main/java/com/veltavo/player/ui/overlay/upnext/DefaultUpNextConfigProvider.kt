/*
 * Builds the fallback up next overlay config under a fixed id and z-order, with null overrides and
 * callbacks that only write debug log lines.
 */
package com.veltavo.player.ui.overlay.upnext

import com.veltavo.player.utils.log.PlayerLogger

/**
 * The up next config used when the app gives none: the default policy, the default offset and
 * end-card timeout, and callbacks that only log.
 */
internal object DefaultUpNextConfigProvider {
    const val OVERLAY_ID = "player_up_next"
    /**
     * 5u is a UInt literal, so zOrderIndex takes an unsigned value.
     */
    private const val Z_ORDER = 5u

    fun defaultConfig() = UpNextOverlayConfig(
        id = OVERLAY_ID,
        zOrderIndex = Z_ORDER,
        policy = UpNextOverlayPolicy(),
        upNextOffsetToEndOverrideMs = null,
        endCardTimeoutOverrideMs = null,
        skipToNextCallback = { PlayerLogger.debug("up next: skip to next ($it)") },
        endCardCloseCallback = { PlayerLogger.debug("up next: end card closed ($it)") },
        endCardTimeoutCallback = { PlayerLogger.debug("up next: end card timed out ($it)") },
    )
}
