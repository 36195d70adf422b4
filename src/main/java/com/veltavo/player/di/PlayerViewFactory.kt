/*
 * Builds the PlayerViewBinder from three caller parameters: the config, the frame view group and
 * the plugin list. From the scope it adds the qualified ExoPlayerWrapper, the PlayerPluginManager
 * and the qualified event listener.
 */
package com.veltavo.player.di

import android.view.ViewGroup
import com.veltavo.player.PlayerConfig
import com.veltavo.player.PlayerViewBinder
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.plugin.PlayerPluginManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal class PlayerViewFactory : (Scope, ParametersHolder) -> PlayerViewBinder {
    companion object {
        val instance = PlayerViewFactory()
    }

    override fun invoke(scope: Scope, params: ParametersHolder): PlayerViewBinder {
        // Only the raw List type is checked for the third parameter.
        val (playerConfig: PlayerConfig, playerFrame: ViewGroup, playerPlugins: List<Nothing>) = params
        return PlayerViewBinder(
            playerConfig,
            playerFrame,
            scope.get(TypeQualifier(ExoPlayerWrapper::class)),
            scope.get<PlayerPluginManager>(),
            playerPlugins,
            scope.get<PlayerEventListener>(TypeQualifier(EventBus::class))
        )
    }
}
