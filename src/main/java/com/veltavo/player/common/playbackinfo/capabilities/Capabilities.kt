/*
 * Device capability model sent with playback-info requests: DRM (Widevine level and HDCP), display
 * size and HDR types, and the decoders found per codec. drmInfo may be null, while the other parts
 * are always required.
 */
package com.veltavo.player.common.playbackinfo.capabilities

import android.media.MediaCodecInfo

/**
 * What the device can play, sent with a playback-info request so the service picks a stream the
 * device can decode and protect.
 */
data class Capabilities(
    val drmInfo: DrmInfo?,
    val displayProperties: DisplayProperties,
    val videoDecodingCapabilities: VideoDecodingCapabilities,
    val audioDecodingCapabilities: AudioDecodingCapabilities
)

/** Decoders found for each video codec family. */
data class VideoDecodingCapabilities(
    val h264: List<MediaCodecInfo>,
    val h265: List<MediaCodecInfo>
)

/** Decoders found for each audio codec family. */
data class AudioDecodingCapabilities(
    val aac: List<MediaCodecInfo>,
    val ac3: List<MediaCodecInfo>,
    val eac3: List<MediaCodecInfo>
)

/** Screen size in pixels and the HDR types the display supports (Display.HdrCapabilities ids). */
data class DisplayProperties(
    val screenHeight: Int,
    val screenWidth: Int,
    val displayHeight: Int,
    val displayWidth: Int,
    val hdrTypes: List<Int>?
)

/**
 * DRM part of the capabilities: the CDM and the HDCP levels together.
 */
data class DrmInfo(
    val cdm: CDM,
    val hdcp: HDCP
)

/** The content decryption module of the device. */
data class CDM(val widevine: Widevine)

/** Widevine security level and version of the device's CDM. */
data class Widevine(val level: WidevineLevel, val version: String)

/** HDCP level of the connected display and the highest level the CDM reports. */
data class HDCP(val connectedLevel: HdcpLevel, val maxLevel: String)

/**
 * Widevine security levels plus UNKNOWN.
 */
enum class WidevineLevel {
    L1,
    L2,
    L3,
    UNKNOWN
}

/**
 * Ordered from no HDCP up through 2.3, plus UNKNOWN; isV1 below matches V1 alone, not NONE or any
 * higher level.
 */
enum class HdcpLevel {
    NONE,
    V1,
    V2,
    V2_1,
    V2_2,
    V2_3,
    UNKNOWN
}

/** True when the connected display only reaches HDCP 1.x. */
val HDCP.isV1: Boolean get() = connectedLevel == HdcpLevel.V1
