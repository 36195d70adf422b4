/*
 * A two-value enum that the VideoCodec alias below reuses under a second name.
 */
package com.ralranex.player.sonic.pir.model.request.deviceinfo

/**
 * Video codecs the device has a hardware decoder for.
 */
enum class HwDecodingCapability {
    H264,
    H265,
}

/** The mapper's name for the same codec list. */
typealias VideoCodec = HwDecodingCapability
