package com.veltavo.tve.player

import com.veltavo.player.castsender.CastSenderController
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.errors.SessionActiveException
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.ui.core.PlayerBuilder
import com.veltavo.tve.player.model.PlayerInitParams
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.player.userpreferences.PlayerUserPreferencesAdapter

/**
 * TVEApp specific PlayerFactory.
 *
 * Combines lower level factories and providers to create a player with all the features required.
 */
class DefaultPlayerFactory(
    private val playbackInfoResolver: PlaybackInfoResolver,
    private val playerOverlayProvider: OverlayProvider,
    private val playerPluginProvider: PluginProvider,
    private val playerCastControllerProvider: CastControllerProvider,
    private val playerUserAttributesUpdater: PlayerUserAttributesUpdater
) : PlayerFactory {

    /**
     * Kept so destroy can dispose it. Each createPlayer call with preference data replaces it
     * without disposing the old one.
     */
    private var userPreferences: PlayerUserPreferencesAdapter? = null

    override fun createPlayer(params: PlayerInitParams): Player {
        // Create a PlayerUserPreferencesAdapter to keep the player in sync with existing prefs, if
        // they exist.
        params.playerInitData.playerUserPreferenceData?.let {
            userPreferences = PlayerUserPreferencesAdapter(it, playerUserAttributesUpdater)
        }

        // The adapter must be set before buildPlayerConfig runs, because that method reads this
        // field.
        val player = PlayerBuilder(params.lifecycleOwner)
            .setPlayerConfig(buildPlayerConfig(params.playerInitData.streamOverCellular))
            .setPlaybackInfoResolver(playbackInfoResolver)
            .apply {
                // The cast controller is optional; when none is provided, the setter is never
                // called.
                playerCastControllerProvider.createCastController(params)
                    ?.let { setCastSenderController(it) }
            }
            .setPluginCreators(playerPluginProvider.createPlugins(params))
            .setOverlayCreators(playerOverlayProvider.createOverlays(params))

        return try {
            player.createPlayer(params.playerContainer)
        } catch (exception: SessionActiveException) {
            // A SessionActiveException carries the player that blocked creation. That player is destroyed
            // and creation is tried once more; a second failure propagates.
            exception.player.destroy()
            player.createPlayer(params.playerContainer)
        }
    }

    private fun buildPlayerConfig(streamOverCellular: Boolean): PlaybackConfig {
        return PlaybackConfig.Builder().apply {
            userPreferences?.let { setUserPreferences(it) }
            setStreamOverMobileNetwork(streamOverCellular)
        }.build()
    }

    /**
     * Only disposes the preference adapter. The Player instance is left to its lifecycle owner.
     */
    override fun destroy() {
        userPreferences?.dispose()
    }
}
