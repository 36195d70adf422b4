package com.veltavo.player.common.models

import com.veltavo.player.common.playbackinfo.capabilities.Capabilities
import com.veltavo.player.common.playbackinfo.capabilities.DeviceMediaCapabilities
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData

import io.reactivex.Single

/**
 * Resolution runs asynchronously: the result arrives through the returned c0, not as a direct
 * value. videoQuality and playerUserPreferencesData default to null, so callers with no download
 * quality or stored preferences can leave them out.
 */
interface PlaybackInfoResolver {
    /**
     * Resolve content playback information based on provided inputs.
     *
     * @param isOfflinePlayback - playback is for downloaded video
     * @param playbackSessionId - an id of the playback session
     * @param videoQuality - user selected video quality preference for download
     * @param playerUserPreferencesData - user preferences set into the player
     */
    fun resolve(
        contentMetadata: ContentMetadata,
        capabilities: Capabilities,
        deviceMediaCapabilities: DeviceMediaCapabilities,
        playbackSessionId: String,
        isOfflinePlayback: Boolean,
        videoQuality: String? = null,
        playerUserPreferencesData: PlayerUserPreferencesData? = null
    ): Single<ResolverResult>
}
