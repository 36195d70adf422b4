/*
 * A plain three-value enum; the Dolby constants tell Digital apart from Digital Plus.
 */
package com.ralranex.player.sonic.pir.model.request.deviceinfo

/**
 * Sound formats the device can output.
 */
enum class AudioCodec {
    STEREO,
    DOLBY_DIGITAL,
    DOLBY_DIGITAL_PLUS,
}
