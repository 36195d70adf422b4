/*
 * Video codec values, with UNKNOWN alongside AVC and HEVC.
 */
package com.veltavo.player.common.core

/**
 * Video codec of the playing video format.
 */
enum class VideoCodecType {
    AVC,
    HEVC,
    UNKNOWN
}
