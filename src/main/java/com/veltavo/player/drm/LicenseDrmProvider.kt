/*
 * Supplies media3 with DRM session managers for a stream. When DRM info is present, each request
 * builds a DefaultDrmSessionManager with DrmLoadErrorPolicy for retries, the stream's UUID and
 * multi-session flag, clear-content session modes, and a license executor obtained lazily from
 * Koin. Without DRM info it falls back to a default provider, and it publishes a DRM_FREE event
 * when the info is absent or its schema is NONE. Media DRM instances are wrapped in
 * SuppressingExoMediaDrm, and from API 23 their key status changes are forwarded to the key status
 * monitor.
 */
package com.veltavo.player.drm

import androidx.annotation.VisibleForTesting
import androidx.media3.common.C
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.DummyExoMediaDrm
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider
import com.veltavo.player.capabilities.CapabilityOverrides
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.DrmConfigurationChangedEvent
import com.veltavo.player.common.events.DrmLevel
import com.veltavo.player.common.models.DrmSchema
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.utils.DeviceInfo
import com.veltavo.player.utils.log.PlayerLogger
import timber.log.Timber

/**
 * Provides DRM for the Player when requiring a challenge license to be retrieved.
 */
internal class LicenseDrmProvider(
    private val drmConfig: StreamInfo.DrmInfo?,
    private val protectionsMonitor: KeyStatusMonitor,
    private val eventPublisher: PlayerEventListener,
    private val capabilitiesProvider: DecoderCapabilityProvider
) : SessionManagerProvider {

    /**
     * Resolved lazily from Koin with the license server URL as its parameter, which is null when
     * there is no DRM info.
     */
    private val mediaDrm: HttpMediaDrmCallback by PlayerKoin.inject<HttpMediaDrmCallback>(drmConfig?.licenseServerUrl)

    /**
     * The license request executor is also lazy and takes the config and the callback above, so
     * neither is created until the first session manager is built.
     */
    private val sessionManager by PlayerKoin.inject<LicenseRequestExecutor>(
        drmConfig,
        mediaDrm
    )

    override fun newDrmSessionManagerProvider(
        keysetId: ByteArray?,
    ) : DrmSessionManagerProvider {
        if (drmConfig == null || drmConfig.schema == DrmSchema.NONE) {
            eventPublisher.onEvent(DrmConfigurationChangedEvent(DrmLevel.DRM_FREE))
        }

        // Each call on the returned provider builds a fresh session manager with the same keyset;
        // a schema of NONE with non-null info still goes through this path.
        return drmConfig?.let {
            DrmSessionManagerProvider {
                buildSessionManager(keysetId)
            }
        } ?: DefaultDrmSessionManagerProvider()
    }

    // Clear audio (and video, except on Chromecast) is also played through DRM sessions.
    @VisibleForTesting
    fun applyDrmSessionModes(drmSessionManagerBuilder: DefaultDrmSessionManager.Builder) {
        // Example: on a Chromecast model the list holds only audio, and elsewhere it holds both
        // audio and video; since isModeOneAllowed is always true, the list is never empty here.
        val modes = mutableListOf<Int>()
        if (isModeOneAllowed()) modes.add(C.TRACK_TYPE_AUDIO)
        if (isNotChromecast()) modes.add(C.TRACK_TYPE_VIDEO)
        if (modes.isNotEmpty()) {
            drmSessionManagerBuilder.setUseDrmSessionsForClearContent(*modes.toIntArray())
        }
    }

    @VisibleForTesting
    fun isNotChromecast() = DeviceInfo.model != "Chromecast" && DeviceInfo.model != "Chromecast HD"

    @VisibleForTesting
    fun isModeOneAllowed() = true

    private fun buildSessionManager(keysetId: ByteArray?): DrmSessionManager {
        val sessionBuilder = DefaultDrmSessionManager.Builder().setLoadErrorHandlingPolicy(DrmLoadErrorPolicy())

        sessionBuilder
            .setMultiSession(drmConfig?.isMultiSession ?: false)
            .setUuidAndExoMediaDrmProvider(drmConfig.getUuid(), createMediaDrmProvider())

        applyDrmSessionModes(sessionBuilder)

        //getting the lazily injected instance of the session manager...
        val licenseRequestExecutor = sessionBuilder.build(sessionManager)

        // With a stored keyset id the manager switches to playback mode, reusing the saved offline
        // license instead of requesting a new one.
        keysetId?.let {
            licenseRequestExecutor.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keysetId)
        }

        return licenseRequestExecutor
    }

    private fun createMediaDrmProvider(): ExoMediaDrm.Provider {
        return ExoMediaDrm.Provider { uuid ->
            try {
                val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
                // Forcing securityLevel L3 is limited to Widevine with overrides enabled; a
                // rejected property is logged and the instance is still used at its default level.
                if (C.WIDEVINE_UUID == uuid && CapabilityOverrides.overrideEnabled) {
                    try {
                        mediaDrm.setPropertyString("securityLevel", "L3")
                    } catch (e: IllegalArgumentException) {
                        Timber.e("Could not set securityLevel property to FrameworkMediaDrm with Exception: $e")
                    }
                }

                val suppressingMediaDrm = SuppressingExoMediaDrm(
                    mediaDrm,
                    eventPublisher,
                    capabilitiesProvider
                )

                // MediaDrm key status change callbacks exist only from API 23, so older devices
                // never update the monitor.
                if (DeviceInfo.sdkVersion() >= 23) {
                    suppressingMediaDrm.setOnKeyStatusChangeListener { _, _, keyStatuses, _ ->
                        protectionsMonitor.updateKeyStatuses(keyStatuses)
                    }
                }

                suppressingMediaDrm
            } catch (e: UnsupportedDrmException) {
                // An unsupported scheme yields the dummy media DRM instead of failing the provider
                // call.
                PlayerLogger.debugWithTag(this::class.java.simpleName, "Failed to instantiate a FrameworkMediaDrm for uuid: $uuid.")
                DummyExoMediaDrm.getInstance()
            }
        }
    }
}
