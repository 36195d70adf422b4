/*
 * Collects player settings through chained setters and turns them into a Player attached to a host
 * view. createPlayer checks that no session is active, adds a new ParentPlayerContainerView to the
 * host, fills in default styling if none was set, and builds the Player through
 * PlayerBuilderOldImpl. It then creates the UI scope, loads the player-scoped and UI Koin modules,
 * and resolves an OverlayBinder so the overlays get bound. Settings are read when createPlayer
 * runs, so a setter called afterwards does not affect a player that already exists.
 */
package com.veltavo.player.ui.core

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import com.veltavo.player.PlayerBuilderOldImpl
import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.core.PlaybackSource
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.EmptyPlaybackInfoResolver
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.styling.StylingConfig
import com.veltavo.player.ui.core.di.createPlayerScopeModule
import com.veltavo.player.ui.core.di.playerUiModule
import com.veltavo.player.ui.core.styling.DefaultStylingConfig
import com.veltavo.player.ui.core.view.ParentPlayerContainerView
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleNotifier
import org.koin.core.parameter.parametersOf
import io.reactivex.Single

/**
 * As a data class, its equals, hashCode and copy use only these two constructor values, so copy()
 * returns a builder whose settings are back at their defaults.
 */
data class PlayerBuilder(
    private val lifecycleOwner: LifecycleOwner,
    private val savedStateRegistryOwner: SavedStateRegistryOwner? = null
) {
    /**
     * Built with no options. Its supportedUiMode decides the container view's supportedUiMode.
     */
    private var playerConfig = PlaybackConfig.Builder().build()
    private var playbackInfoResolver: PlaybackInfoResolver = EmptyPlaybackInfoResolver()
    private var remotePlayer: RemotePlayer = CastSenderControllerStub()
    private var pluginCreators: List<PlayerPluginFactory> = emptyList()
    private var overlayCreators: List<OverlayFactory> = emptyList()
    /**
     * Created once per builder, so repeated createPlayer calls share this factory.
     */
    private val playerFactory = PlayerBuilderOldImpl(lifecycleOwner)
    private var lifecycleObservers: PlayerLifecycleNotifier? = null
    /**
     * Left uninitialized until createPlayer sets a DefaultStylingConfig, which later calls on the
     * same builder then reuse.
     */
    private lateinit var stylingOverrides: StylingConfig
    /**
     * Becomes the container's back-button listener. By default it returns false.
     */
    private var playerVisibilityCheck: () -> Boolean = { false }
    private var playerDataSourceFactory: ((ContentMetadata) -> Single<PlaybackSource>)? = null

    /**
     * Creates an instance of [Player] inside a new [ParentPlayerContainerView].
     *
     * @param hostContainerView View to which the [ParentPlayerContainerView] is added.
     */
    fun createPlayer(hostContainerView: ViewGroup): Player {
        // Runs the body with PlayerKoin as receiver, so the session, scope and module calls below
        // are made on it.
        PlayerKoin.apply {
            // Checked before any view is created or added to the host.
            checkNoActiveSession()
            val parentPlayerContainerView = ParentPlayerContainerView(
                hostContainerView.context,
                lifecycleOwner = lifecycleOwner,
                savedStateRegistryOwner = savedStateRegistryOwner,
                supportedUiMode = playerConfig.supportedUiMode,
                backButtonClickListener = playerVisibilityCheck
            ).also(hostContainerView::addView)

            // The player context, the player view and the default styling resources all come from
            // this inner view, not from hostContainerView.
            val defaultPlayerView = parentPlayerContainerView.defaultPlayerView
            if (!::stylingOverrides.isInitialized) {
                stylingOverrides = DefaultStylingConfig(resources = defaultPlayerView.context.resources)
            }

            // castSenderView is always null here. remotePlayer is a CastSenderControllerStub
            // unless setCastSenderController replaced it.
            val player = playerFactory.build(
                context = defaultPlayerView.context,
                playerView = defaultPlayerView,
                playerConfig = playerConfig,
                playbackInfoResolver = playbackInfoResolver,
                pluginCreators = pluginCreators,
                remotePlayer = remotePlayer,
                castSenderView = null,
                lifecycleObserversNotifier = lifecycleObservers,
                playerDataSourceFactory = playerDataSourceFactory
            )

            // The player must be built before createPlayerScopeModule receives it, and the scope
            // and modules must exist before the lookups below.
            createPlayerUiScope()
            loadModules(
                createPlayerScopeModule(player),
                playerUiModule
            )

            with(requireKoin()) {
                // A missing scope raises PlayerException instead of returning a player without
                // overlays.
                val playerUiSession = getScopeOrNull("playerUISession") ?: throw PlayerException()
                // The resolved binder is not kept. Resolving it runs its init block, and that
                // block binds the overlays.
                playerUiSession.get<OverlayBinder> {
                    // The six values follow OverlayBinder's constructor order. The
                    // LifecycleObserversManager comes from the separate playerSession scope.
                    parametersOf(
                        parentPlayerContainerView,
                        defaultPlayerView,
                        overlayCreators,
                        (getScopeOrNull("playerSession") ?: throw PlayerException()).get<LifecycleObserversManager>(),
                        playerConfig,
                        stylingOverrides
                    )
                }
            }

            // Because apply's lambda is inline, this return exits createPlayer itself.
            return player
        }
    }

    /**
     * Sets [RemotePlayer] to be used for casting.
     */
    fun setCastSenderController(castSenderController: RemotePlayer) = apply {
        // Each setter returns this builder through apply, so calls can be chained before
        // createPlayer.
        this.remotePlayer = castSenderController
    }

    /**
     * Sets [pluginCreators] to be used for creating the plugins.
     */
    fun setPluginCreators(pluginCreators: List<PlayerPluginFactory>) = apply {
        this.pluginCreators = pluginCreators
    }

    /**
     * Sets [playbackInfoResolver] to be used for resolving playback info.
     */
    fun setPlaybackInfoResolver(playbackInfoResolver: PlaybackInfoResolver) = apply {
        this.playbackInfoResolver = playbackInfoResolver
    }

    /**
     * Applies custom UI overlays over the player.
     * Overlays are disabled by default.
     */
    fun setOverlayCreators(playerOverlayCreators: List<OverlayFactory>) = apply {
        // The default empty list hands OverlayCoordinator no factories.
        this.overlayCreators = playerOverlayCreators
    }

    /**
     * Sets [playerConfig] to be used for creating the player.
     */
    fun setPlayerConfig(playerConfig: PlaybackConfig) = apply {
        // Replaces the whole config, including the supportedUiMode later given to the container
        // view.
        this.playerConfig = playerConfig
    }
}
