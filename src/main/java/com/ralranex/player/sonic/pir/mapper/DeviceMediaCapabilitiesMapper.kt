/*
 * Translates the player-side DeviceMediaCapabilities into the request-side DeviceCapabilities tree
 * field by field, keeping the same nesting, so each request section mirrors its source. The only
 * reshaping is in the video decoders, where the plural level-constraint ranges (widths, heights,
 * frameRates) become singular Constraint objects through toConstraint, and in the network section,
 * where the source's capability and status objects collapse to a support flag and a status type.
 * The mapper holds no state, so one instance can serve any number of calls.
 */
package com.ralranex.player.sonic.pir.mapper

import com.veltavo.player.common.playbackinfo.capabilities.DeviceMediaCapabilities
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.AudioCodecs
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.AudioDecoder
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.Capability
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.Codecs
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.Constraint
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.ContentDecryptionModule
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.ContentProtection
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.DeviceCapabilities
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.DevicePlatform
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.HttpProtocol
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.LeveLConstraints
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.ManifestFormats
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.Manifests
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.Network
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.Protocols
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.VideoCodecs
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.VideoDecoder
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.VideoSink
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.VideoSinkCapabilities
import com.ralranex.player.sonic.pir.model.request.devicemediacapabilities.VideoSinkStatus
import com.veltavo.player.common.playbackinfo.capabilities.LeveLConstraintsInfo

/**
 * Copies the player's detected media capabilities into the capabilities section of the playback
 * info request. Segments are not detected by the player, so that section stays null.
 */
class DeviceMediaCapabilitiesMapper {

    /**
     * Builds the whole request section in one expression, with no validation or filtering: every
     * list is mapped one to one, so an empty decoder list in the source gives an empty list in the
     * request, not null. Values are read from the source at call time, so later changes to the
     * capabilities need a new call. Segments is never set here and stays at its null default.
     */
    fun map(capabilities: DeviceMediaCapabilities): DeviceCapabilities = DeviceCapabilities(
        manifest = Manifests(formats = ManifestFormats(dash = capabilities.manifests.formats.dash)),
        codecs = Codecs(
            video = VideoCodecs(
                decoders = capabilities.codecs.video.decoders.map { decoder ->
                    VideoDecoder(
                        codec = decoder.codec,
                        profiles = decoder.profiles,
                        maxLevel = decoder.maxLevel,
                        levelConstraints = LeveLConstraints(
                            width = decoder.levelConstraints.widths.toConstraint(),
                            height = decoder.levelConstraints.heights.toConstraint(),
                            framerate = decoder.levelConstraints.frameRates.toConstraint(),
                        ),
                    )
                },
                hdrFormats = capabilities.codecs.video.hdrFormats,
            ),
            audio = AudioCodecs(
                decoders = capabilities.codecs.audio.decoders.map { AudioDecoder(it.codec, it.profiles) },
            ),
        ),
        contentProtection = ContentProtection(
            contentDecryptionModules = capabilities.contentProtection.contentDecryptionModules.map {
                // Only the key system and the security level are carried over for each module, and
                // the order of the modules is kept.
                ContentDecryptionModule(keySystem = it.keySystem, securityLevel = it.securityLevel)
            },
        ),
        devicePlatform = DevicePlatform(
            network = Network(
                capabilities = Capability(
                    protocols = Protocols(
                        http = HttpProtocol(capabilities.devicePlatform.network.capability.protocols.http.isSupported),
                    ),
                ),
                lastKnownStatus = capabilities.devicePlatform.network.lastKnownStatus.type,
            ),
            videoSink = capabilities.devicePlatform.videoSink.let { sink ->
                VideoSink(
                    capabilities = VideoSinkCapabilities(
                        colorGamuts = sink.capabilities.colorGamuts,
                        hdrFormats = sink.capabilities.hdrFormats,
                    ),
                    lastKnownStatus = VideoSinkStatus(
                        width = sink.lastKnownStatus.width,
                        height = sink.lastKnownStatus.height,
                    ),
                )
            },
        ),
    )

    /**
     * Copies min and max as they are, so a source range from 0 to 1920 becomes Constraint(min = 0,
     * max = 1920).
     */
    private fun LeveLConstraintsInfo.toConstraint() = Constraint(min = min, max = max)
}
