/*
 * Wraps an ExoMediaDrm, delegating all other members to it, and adds a side effect to openSession:
 * the device's DRM level is reported before the session opens. The level comes from the capability
 * provider's DRM info and is published as a DrmConfigurationChangedEvent through TaskRunner.
 */
package com.veltavo.player.drm

import androidx.media3.exoplayer.drm.ExoMediaDrm
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.common.events.DrmConfigurationChangedEvent
import com.veltavo.player.common.playbackinfo.capabilities.DrmInfo
import com.veltavo.player.common.playbackinfo.capabilities.WidevineLevel
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.utils.TaskRunner

open class WidevineExoMediaDrm(
    private val exoMediaDrm: ExoMediaDrm,
    private val capabilitiesProvider: DecoderCapabilityProvider,
    private val eventPublisher: PlayerEventListener
) : ExoMediaDrm by exoMediaDrm {

    override fun openSession(): ByteArray {
        val drmInfo = capabilitiesProvider.buildDrmInfo()
        // The event is submitted before opening, so it goes out even if openSession then throws.
        TaskRunner.execute {
            eventPublisher.onEvent(
                DrmConfigurationChangedEvent(drmInfo.toDrmEvent())
            )
        }
        return exoMediaDrm.openSession()
    }

    private fun DrmInfo?.toDrmEvent(): com.veltavo.player.common.events.DrmLevel {
        // Null info maps to DRM_FREE; non-null info with a Widevine level other than L1, L2 or L3
        // maps to UNKNOWN.
        return this?.let {
            when (this.cdm.widevine.level) {
                WidevineLevel.L1 -> com.veltavo.player.common.events.DrmLevel.WIDEVINE_L1
                WidevineLevel.L2 -> com.veltavo.player.common.events.DrmLevel.WIDEVINE_L2
                WidevineLevel.L3 -> com.veltavo.player.common.events.DrmLevel.WIDEVINE_L3
                else -> com.veltavo.player.common.events.DrmLevel.UNKNOWN
            }
        } ?: com.veltavo.player.common.events.DrmLevel.DRM_FREE
    }
}
