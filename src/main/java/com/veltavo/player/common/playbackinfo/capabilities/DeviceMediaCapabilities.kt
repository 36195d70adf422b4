/*
 * Nested data classes that match the shape of the capabilities part of a playback-info request;
 * each level wraps one part of that request.
 */
package com.veltavo.player.common.playbackinfo.capabilities

/**
 * The device's media capabilities in the shape of the playback-info request: manifest formats,
 * codecs, content protection and platform (network and video output).
 */
data class DeviceMediaCapabilities(
    val manifests: Manifests,
    val codecs: Codecs,
    val contentProtection: ContentProtection,
    val devicePlatform: DevicePlatform
)

data class Manifests(val formats: ManifestsFormats)

/** Manifest formats the player takes; an empty object means the service's defaults. */
data class ManifestsFormats(val dash: Any)

/**
 * Video and audio decoder lists of the request.
 */
data class Codecs(val video: Video, val audio: Audio)

/**
 * hdrFormats lists HDR format names as strings.
 */
data class Video(val decoders: List<VideoDecoder>, val hdrFormats: List<String>)

data class Audio(val decoders: List<AudioDecoder>)

/** A video decoder: codec family, supported profiles, highest level and size/frame rate limits. */
data class VideoDecoder(
    val codec: String,
    val profiles: List<String>,
    val maxLevel: String,
    val levelConstraints: LeveLConstraints
)

/**
 * Audio decoders report only codec and profiles, with no level limits.
 */
data class AudioDecoder(val codec: String, val profiles: List<String>)

/**
 * Width, height and frame-rate ranges of one video decoder.
 */
data class LeveLConstraints(
    val widths: LeveLConstraintsInfo,
    val heights: LeveLConstraintsInfo,
    val frameRates: LeveLConstraintsInfo
)

data class LeveLConstraintsInfo(val min: Int, val max: Int)

data class ContentProtection(val contentDecryptionModules: List<ContentDecryptionModule>)

/** A DRM system of the device and its security level. */
data class ContentDecryptionModule(val keySystem: String, val securityLevel: String)

/**
 * Platform part: the network link and the video output.
 */
data class DevicePlatform(val network: Network, val videoSink: VideoSink)

/**
 * What the network supports, and the transport last seen.
 */
data class Network(val capability: Capability, val lastKnownStatus: LastKnownStatus)

data class Capability(val protocols: Protocols)

data class Protocols(val http: HTTP)

/**
 * Only HTTP support is reported.
 */
data class HTTP(val isSupported: Boolean)

/** Last known network transport ([NetworkTransportType.value]). */
data class LastKnownStatus(val type: String)

/**
 * The video output's supported color gamuts and HDR formats, and its last known size.
 */
data class VideoSink(val capabilities: VideoSinkCapabilities, val lastKnownStatus: VideoSinkLastKnownStatus)

data class VideoSinkCapabilities(val colorGamuts: List<String>, val hdrFormats: List<String>)

data class VideoSinkLastKnownStatus(val width: Int, val height: Int)

/**
 * Color gamut names as sent; value holds the lower-case text, not the constant name.
 */
enum class ColorGamuts(val value: String) {
    STANDARD("standard"),
    WIDE("wide")
}
