package com.veltavo.player.config

import com.veltavo.player.cast.data.CastConnectionMetadata
import com.veltavo.player.common.userpreferences.PlayerUserPreferences
import com.veltavo.player.featureconfig.FeatureConfig

/**
 * Built only through Builder, so the defaults live in one place; every value is fixed once built,
 * and a Builder can build many configs.
 */
class PlaybackConfig private constructor(
    val userPreferences: PlayerUserPreferences?,
    val featureConfigs: List<FeatureConfig>,
    val castConnectionMetadata: CastConnectionMetadata?,
    val streamOverMobileNetwork: Boolean,
    val isOfflinePlayback: Boolean,
    val supportedUiMode: UiMode,
    val liveStreamTargetOffsetMs: Long?,
    val allowMediaSessionCreation: Boolean
) {
    /**
     * Builder to build PlaybackConfig.
     *
     * @property userPreferences - preferences of the player user.
     * @property featureConfigs - feature configurations for the player.
     * @property castConnectionMetadata - metadata for casting.
     * @property streamOverMobileNetwork - whether streaming over mobile network is allowed.
     * @property isOfflinePlayback - true for offline playback, false otherwise.
     * @property supportedUiMode - supported UI mode of the player.
     * @property liveStreamTargetOffsetMs - The target offset, in milliseconds, for live stream, or null.
     * @property allowMediaSessionCreation - Allow player to create media session
     */
    data class Builder(
        private var userPreferences: PlayerUserPreferences? = null,
        private var featureConfigs: List<FeatureConfig> = listOf(),
        private var castConnectionMetadata: CastConnectionMetadata? = null,
        private var streamOverMobileNetwork: Boolean = true,
        private var isOfflinePlayback: Boolean = false,
        private var supportedUiMode: UiMode = UiMode.FULLSCREEN_LANDSCAPE_AND_LANDSCAPE_AND_PORTRAIT,
        private var liveStreamTargetOffsetMs: Long? = null,
        private var allowMediaSessionCreation: Boolean = true
    ) {
        /**
         * Copies the Builder's current values; later setter calls on the same Builder do not
         * change a config already built.
         */
        fun build() = PlaybackConfig(
            userPreferences = userPreferences,
            featureConfigs = featureConfigs,
            castConnectionMetadata = castConnectionMetadata,
            streamOverMobileNetwork = streamOverMobileNetwork,
            isOfflinePlayback = isOfflinePlayback,
            supportedUiMode = supportedUiMode,
            liveStreamTargetOffsetMs = liveStreamTargetOffsetMs,
            allowMediaSessionCreation = allowMediaSessionCreation
        )

        /**
         * Defaults to true, so mobile streaming is allowed unless this is called with false.
         */
        fun setStreamOverMobileNetwork(streamOverMobileNetwork: Boolean): Builder {
            this.streamOverMobileNetwork = streamOverMobileNetwork
            // Returns the same Builder so calls can be chained before build().
            return this
        }

        /**
         * Takes a non-null value; the only way back to null is the Builder constructor's default.
         */
        fun setUserPreferences(userPreferences: PlayerUserPreferences): Builder {
            this.userPreferences = userPreferences
            return this
        }
    }
}
