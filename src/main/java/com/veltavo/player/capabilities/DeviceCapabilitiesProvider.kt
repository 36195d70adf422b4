/*
 * Builds the player's capability reports from decoder queries, display size and HDR support.
 * capabilities combines DRM info, display properties and decoding capabilities.
 * getDeviceMediaCapabilities combines codecs, content protection and a device platform block built
 * from the network status string. Every private property is a getter, so each report queries
 * DecoderCapabilityProvider and HdrCapabilitiesManager again instead of caching. Codec,
 * content-protection and DRM lookups catch any exception, report it to session instrumentation
 * under ObtainDeviceCapabilities, log it, and return an empty or null value so the report is still
 * produced.
 */
package com.veltavo.player.capabilities

import android.content.Context
import com.veltavo.player.common.playbackinfo.capabilities.Audio
import com.veltavo.player.common.playbackinfo.capabilities.AudioDecodingCapabilities
import com.veltavo.player.common.playbackinfo.capabilities.Capabilities
import com.veltavo.player.common.playbackinfo.capabilities.CapabilitiesProvider
import com.veltavo.player.common.playbackinfo.capabilities.Capability
import com.veltavo.player.common.playbackinfo.capabilities.Codecs
import com.veltavo.player.common.playbackinfo.capabilities.ColorGamuts
import com.veltavo.player.common.playbackinfo.capabilities.ContentProtection
import com.veltavo.player.common.playbackinfo.capabilities.DeviceMediaCapabilities
import com.veltavo.player.common.playbackinfo.capabilities.DevicePlatform
import com.veltavo.player.common.playbackinfo.capabilities.DisplayProperties
import com.veltavo.player.common.playbackinfo.capabilities.DrmInfo
import com.veltavo.player.common.playbackinfo.capabilities.HTTP
import com.veltavo.player.common.playbackinfo.capabilities.LastKnownStatus
import com.veltavo.player.common.playbackinfo.capabilities.Manifests
import com.veltavo.player.common.playbackinfo.capabilities.ManifestsFormats
import com.veltavo.player.common.playbackinfo.capabilities.Network
import com.veltavo.player.common.playbackinfo.capabilities.Protocols
import com.veltavo.player.common.playbackinfo.capabilities.Video
import com.veltavo.player.common.playbackinfo.capabilities.VideoDecodingCapabilities
import com.veltavo.player.common.playbackinfo.capabilities.VideoSink
import com.veltavo.player.common.playbackinfo.capabilities.VideoSinkCapabilities
import com.veltavo.player.common.playbackinfo.capabilities.VideoSinkLastKnownStatus
import com.veltavo.player.instrumentation.InstrumentationSource
import com.veltavo.player.utils.DisplayUtils
import com.veltavo.player.utils.log.PlayerLogger

internal class DeviceCapabilitiesProvider(
    private val context: Context,
    private val deviceMediaCapabilitiesProvider: DecoderCapabilityProvider,
    private val hdrCapabilitiesManager: HdrCapabilitiesManager
) : CapabilitiesProvider, InstrumentationSource {

    /**
     * This is recomputed on every read, and nothing is kept between capability reports.
     */
    private val videoDecodingCapabilities: VideoDecodingCapabilities
        get() {
            return deviceMediaCapabilitiesProvider.queryVideoCapabilities()
        }

    private val audioDecodingCapabilities: AudioDecodingCapabilities
        get() {
            return deviceMediaCapabilitiesProvider.queryAudioCapabilities()
        }

    private val codecs: Codecs
        get() {
            return try {
                Codecs(deviceMediaCapabilitiesProvider.buildVideo(), deviceMediaCapabilitiesProvider.buildAudio())
            } catch (ex: Exception) {
                // The ?. call skips reporting when getSessionInstrumentation returns null, but the
                // log line and the empty result still follow.
                getSessionInstrumentation()?.failFlow("ObtainDeviceCapabilities", ex, true)
                PlayerLogger.debug("Failed to get Codecs information with error: " + ex.message)
                // Empty video and audio lists let the media capabilities report be built even when
                // codec enumeration throws.
                Codecs(Video(emptyList(), emptyList()), Audio(emptyList()))
            }
        }

    private val contentProtection: ContentProtection
        get() {
            return try {
                deviceMediaCapabilitiesProvider.getContentProtection()
            } catch (ex: Exception) {
                getSessionInstrumentation()?.failFlow("ObtainDeviceCapabilities", ex, true)
                PlayerLogger.debug("Get content protection failed with error: " + ex.message)
                // An empty protection list is returned when the provider throws, so the report
                // always has a ContentProtection value.
                return ContentProtection(emptyList())
            }
        }

    private fun getDisplayProperties(context: Context): DisplayProperties {
        // The y-then-x order is passed twice, so both dimension pairs in DisplayProperties get
        // identical values. The HDR type list is null below Android N.
        val displayDimension = DisplayUtils.getDisplaySize(context)
        return DisplayProperties(
            displayDimension.y,
            displayDimension.x,
            displayDimension.y,
            displayDimension.x,
            hdrCapabilitiesManager.getHdrTypeList()
        )
    }

    /**
     * The colour gamut list always holds only the standard gamut. A null HDR name list, as happens
     * below Android N, becomes empty.
     */
    private val videoSinkCapabilities: VideoSinkCapabilities
        get() = VideoSinkCapabilities(
            listOf(ColorGamuts.STANDARD.value),
            hdrCapabilitiesManager.getHdrTypeNames() ?: emptyList()
        )

    /**
     * Unlike the codec and protection fallbacks, a failed DRM lookup yields null, so Capabilities
     * can carry a null drmInfo.
     */
    private val drmInfo: DrmInfo?
        get() {
            return try {
                deviceMediaCapabilitiesProvider.buildDrmInfo()
            } catch (ex: Exception) {
                getSessionInstrumentation()?.failFlow("ObtainDeviceCapabilities", ex, true)
                PlayerLogger.debug("Get Widevine Properties failed with error: " + ex.message)
                null
            }
        }

    /**
     * Each read builds a new Capabilities and runs all four queries again, including the DRM
     * lookup with its failure reporting.
     */
    override val capabilities: Capabilities
        get() = Capabilities(
            drmInfo = drmInfo,
            displayProperties = getDisplayProperties(context),
            videoDecodingCapabilities = videoDecodingCapabilities,
            audioDecodingCapabilities = audioDecodingCapabilities
        )

    /**
     * HTTP support is always reported as true. networkStatus is passed through unchanged as the
     * last known type. The video sink size comes from a new display query, read through
     * screenWidth and screenHeight.
     */
    private fun getDevicePlatform(networkStatus: String): DevicePlatform {
        val displayProperties = getDisplayProperties(context)

        return DevicePlatform(
            network = Network(
                capability = Capability(
                    protocols = Protocols(
                        http = HTTP(isSupported = true)
                    )
                ),
                lastKnownStatus = LastKnownStatus(type = networkStatus)
            ),
            videoSink = VideoSink(
                capabilities = videoSinkCapabilities,
                lastKnownStatus = VideoSinkLastKnownStatus(
                    width = displayProperties.screenWidth,
                    height = displayProperties.screenHeight
                )
            )
        )
    }

    /**
     * The manifest formats hold a plain Any() object. Codecs, content protection and the platform
     * block are each computed once per call.
     */
    override fun getDeviceMediaCapabilities(networkStatus: String): DeviceMediaCapabilities =
        DeviceMediaCapabilities(
            manifests = Manifests(ManifestsFormats(Any())),
            codecs = codecs,
            contentProtection = contentProtection,
            devicePlatform = getDevicePlatform(networkStatus)
        )
}
