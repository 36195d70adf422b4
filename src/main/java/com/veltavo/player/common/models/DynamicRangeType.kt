/*
 * Dynamic range values of a video format, UNKNOWN included.
 */
package com.veltavo.player.common.models

/**
 * Dynamic range of the playing video format.
 */
enum class DynamicRangeType {
    SDR,
    HDR,
    HLG,
    DOLBY_VISION,
    UNKNOWN
}
