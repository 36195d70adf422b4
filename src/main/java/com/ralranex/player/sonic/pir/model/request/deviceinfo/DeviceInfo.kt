/*
 * Describes the device's identity, DRM, ad blocker, decoding, HDR, sound, screen and player size.
 * Every field has a default, so callers set only what they know: flags default to false, lists and
 * resolutions to null.
 */
package com.ralranex.player.sonic.pir.model.request.deviceinfo

data class DeviceInfo(
    val deviceId: String = "",
    val drmSupported: Boolean = false,
    val adBlocker: Boolean = false,
    val hwDecodingCapabilities: List<HwDecodingCapability>? = null,
    val hdrCapabilities: List<HdrFormat>? = null,
    val soundCapabilities: List<AudioCodec>? = null,
    val screen: Resolution? = null,
    val player: Resolution? = null,
    val externalAudio: Boolean = false,
)
