/*
 * Builds a player in a fixed order. It registers device-specific feature configuration, prepares
 * the optional download provider, and starts a Koin container from the player, core, DRM, cast and
 * auxiliary modules. It then resolves a sequence of objects from the "playerSession" scope. The
 * early resolutions are made for their side effects: the view binder attaches surfaces and creates
 * plugins, the timeline emitter and key monitor are created eagerly, the HDR DASH parser is told
 * whether playback is offline (false when there is no config), and a config event is published.
 * Only then is the Player returned. Any lookup that finds no session scope raises PlayerException.
 */
package com.veltavo.player

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.core.PlaybackSource
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.PlayerConfigChangeEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.EmptyPlaybackInfoResolver
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.di.PlayerModules
import com.veltavo.player.downloadmanager.DownloadFeatureProvider
import com.veltavo.player.drm.KeyStatusMonitor
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.events.timeline.PlayheadTimelineEmitter
import com.veltavo.player.exoplayer.HdrDashManifestParser
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.featureconfig.FeatureConfigManager
import com.veltavo.player.featureconfig.FeatureConfigSetup
import com.veltavo.player.utils.DeviceInfo
import com.veltavo.player.utils.lifecycle.PlayerLifecycleNotifier
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.TypeQualifier
import io.reactivex.Single

data class PlayerBuilder(
    private val lifecycleOwner: LifecycleOwner
) {
    private var config: PlaybackConfig = PlaybackConfig.Builder().build()
    private var castController: RemotePlayer = CastSenderControllerStub()
    private var playbackInfoResolver: PlaybackInfoResolver = EmptyPlaybackInfoResolver()
    private var pluginCreators: List<PlayerPluginFactory> = listOf()

    @Throws(PlayerException::class)
    internal fun build(
        context: Context,
        headlessModeConfig: PlayerConfig? = null,
        hostContainerView: ViewGroup? = null,
        playerConfig: PlaybackConfig? = null,
        playbackInfoResolver: PlaybackInfoResolver,
        pluginCreators: List<PlayerPluginFactory>? = listOf(),
        castSenderController: RemotePlayer,
        downloadFeatureProvider: DownloadFeatureProvider?,
        playerLifecycleNotifier: PlayerLifecycleNotifier?,
        loadInterruptCallback: ((contentMetadata: ContentMetadata) -> Single<PlaybackSource>)?,
    ): Player {
        // Runs before Koin starts, so the registration is in place before any session object is
        // created; a null config registers an empty list for the current device model.
        registerFeatureConfig(playerConfig?.featureConfigs.orEmpty(), DeviceInfo.model)

        // Also done before Koin starts; a null provider skips this step.
        downloadFeatureProvider?.prepare()

        // Only the first module is built from this call's arguments and the builder's
        // lifecycleOwner; the other modules take none.
        val koinApp = PlayerKoin.initKoin(
            context = context,
            PlayerModules.createPlayerModule(
                lifecycleOwner = lifecycleOwner,
                config = playerConfig,
                playbackInfoResolver = playbackInfoResolver,
                castSenderController = castSenderController,
                null,
                playerLifecycleNotifier = playerLifecycleNotifier,
                loadInterruptCallback = loadInterruptCallback
            ),

            PlayerModules.getCoreModule(),
            PlayerModules.getDrmModule(),
            PlayerModules.getCastModule(),
            PlayerModules.getAuxiliaryModule(),
        )

        (koinApp.getScopeOrNull("playerSession") ?: throw PlayerException())
            .let { playerScope ->
            playerScope.get<PlayerViewBinder> {
                // These match PlayerViewBinder's first three constructor parameters in order, and
                // its other dependencies come from the scope. Creating it adds the video views and
                // builds the plugins in its init block.
                parametersOf(
                    headlessModeConfig,
                    hostContainerView,
                    pluginCreators
                )
            }
        }

        (koinApp.getScopeOrNull("playerSession") ?: throw PlayerException())
            // Resolved here so that the instance is created right away
            .get<PlayheadTimelineEmitter>()

        (koinApp.getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<HdrDashManifestParser>{ parametersOf(playerConfig?.isOfflinePlayback == true) }

        // Only with a config: the listener qualified by EventBus receives a config event, so
        // subscribers start with the offline, cast, preference and mobile-network settings.
        playerConfig?.let{
            (koinApp.getScopeOrNull("playerSession") ?: throw PlayerException())
                .get<PlayerEventListener>(TypeQualifier(EventBus::class))
                // Publishes the initial config event
                .onEvent(createConfigEvent(playerConfig))

        }

        (koinApp.getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<KeyStatusMonitor>()

        // Each step looks the scope up again. Player is resolved last, after the objects above
        // exist.
        return (koinApp.getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<Player>()
    }

    /**
     * Wraps the list and model in a FeatureConfigSetup and hands it to FeatureConfigManager, which
     * is called statically rather than resolved through Koin.
     */
    private fun registerFeatureConfig(featureConfig: List<FeatureConfig>, deviceModel: String) {
        val featureConfigSetup = FeatureConfigSetup(
            featureConfig = featureConfig,
            deviceModel = deviceModel
        )

        FeatureConfigManager.register(featureConfigSetup)
    }

    /**
     * Copies four config fields, in constructor order, into the event published in build.
     */
    private fun createConfigEvent(config: PlaybackConfig) =
        PlayerConfigChangeEvent(
            config.isOfflinePlayback,
            config.castConnectionMetadata,
            config.userPreferences,
            config.streamOverMobileNetwork
        )
}
