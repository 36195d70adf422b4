/*
 * Adapts an older argument list to PlayerBuilder: each build call goes to one PlayerBuilder made
 * with the given lifecycle owner. remotePlayer is passed as the cast sender controller,
 * lifecycleObserversNotifier as the lifecycle notifier and playerDataSourceFactory as the load
 * interrupt callback. @Throws lets Java callers catch the PlayerException it declares.
 */
package com.veltavo.player

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.core.PlaybackSource
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.utils.lifecycle.PlayerLifecycleNotifier
import io.reactivex.Single

/**
 * Builds a player into a player view for the UI builder: the session is started the way
 * [PlayerBuilder.build] starts it, with the player view as the host container (the video view
 * goes beneath the overlays) and no headless config or download support.
 */
class PlayerBuilderOldImpl(lifecycleOwner: LifecycleOwner) {

    /**
     * Made once from the constructor's lifecycle owner, so every build call on this instance
     * shares that owner and that PlayerBuilder.
     */
    private val sessionBuilder = PlayerBuilder(lifecycleOwner)

    /**
     * @param castSenderView The view a cast sender shows its controls in; the session takes its
     * cast controller as [remotePlayer], so the view itself is not used to build the player.
     */
    @Throws(PlayerException::class)
    fun build(
        context: Context,
        playerView: ViewGroup,
        playerConfig: PlaybackConfig,
        playbackInfoResolver: PlaybackInfoResolver,
        pluginCreators: List<PlayerPluginFactory>,
        remotePlayer: RemotePlayer,
        castSenderView: View?,
        lifecycleObserversNotifier: PlayerLifecycleNotifier?,
        playerDataSourceFactory: ((ContentMetadata) -> Single<PlaybackSource>)?,
    ): Player = sessionBuilder.build(
        context = context,
        headlessModeConfig = null,
        hostContainerView = playerView,
        playerConfig = playerConfig,
        playbackInfoResolver = playbackInfoResolver,
        pluginCreators = pluginCreators,
        castSenderController = remotePlayer,
        downloadFeatureProvider = null,
        playerLifecycleNotifier = lifecycleObserversNotifier,
        loadInterruptCallback = playerDataSourceFactory,
    )
}
