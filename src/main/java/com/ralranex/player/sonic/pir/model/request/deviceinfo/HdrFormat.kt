/*
 * A plain enum of three values, with SDR first at ordinal 0.
 */
package com.ralranex.player.sonic.pir.model.request.deviceinfo

/**
 * Dynamic range formats the device reports; SDR is always present.
 */
enum class HdrFormat {
    SDR,
    DOLBY_VISION,
    HDR10,
}
