/*
 * Implements the playback info resolver by resolving every request to an error result and ignoring
 * all of its inputs.
 */
package com.veltavo.player.common.models

import com.veltavo.player.common.playbackinfo.capabilities.Capabilities
import com.veltavo.player.common.playbackinfo.capabilities.DeviceMediaCapabilities
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import io.reactivex.Single

/**
 * Empty playback resolver
 *
 */
class EmptyPlaybackInfoResolver : PlaybackInfoResolver {

    /**
     * Returns an already-completed Single, so subscribers get the error result at once as a
     * success value rather than through the Single's error channel.
     */
    override fun resolve(
        contentMetadata: ContentMetadata,
        capabilities: Capabilities,
        deviceMediaCapabilities: DeviceMediaCapabilities,
        playbackSessionId: String,
        isOfflinePlayback: Boolean,
        videoQuality: String?,
        playerUserPreferencesData: PlayerUserPreferencesData?,
    ): Single<ResolverResult> =
        Single.just(
            ResolverResult.Error(
                error = Exception("PlaybackInfoResolver not implemented"),
            ),
        )
}
