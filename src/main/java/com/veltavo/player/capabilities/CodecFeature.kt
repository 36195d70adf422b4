/*
 * Names the decoder capability ranges that can be read: width, height and frame rates.
 */
package com.veltavo.player.capabilities

/**
 * Video capability ranges CodecCapabilityReader can read from a decoder.
 */
internal enum class CodecFeature {
    SUPPORT_WIDTH,
    SUPPORT_HEIGHT,
    SUPPORT_FRAME_RATES
}
