/*
 * Builds the PlaybackInfoSource as a PlaybackInfoController from nine scope lookups. Each
 * dependency is fetched into a local first, and then all nine go by position into the constructor,
 * whose argument order differs from the lookup order. Only ConnectivityProvider is looked up with
 * a qualifier, its own type; the others are unqualified.
 */
package com.veltavo.player.di

import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.playbackinfo.capabilities.CapabilitiesProvider
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.playbackinfo.PlaybackInfoController
import com.veltavo.player.playbackinfo.PlaybackInfoSource
import com.veltavo.player.timelinemanager.TimelineManagerController
import com.veltavo.player.timelinemanager.VodContentState
import com.veltavo.player.utils.connectivity.ConnectivityProvider
import com.veltavo.player.utils.connectivity.StreamingChecker
import com.veltavo.player.utils.session.SessionInfo
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

object ScopedPlaybackInfoFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, PlaybackInfoSource> {
    /**
     * The declared return type is PlaybackInfoSource, so the concrete PlaybackInfoController stays
     * hidden from callers.
     */
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): PlaybackInfoSource {
        // Dependencies are resolved in this order before being passed to the constructor
        val playerStateManager: PlayerStateManager = scope.get(
            PlayerStateManager::class,
            null,
            null
        )
        val playbackInfoResolver: PlaybackInfoResolver = scope.get(
            PlaybackInfoResolver::class,
            null,
            null
        )
        val sessionInfo: SessionInfo = scope.get(
            SessionInfo::class,
            null,
            null
        )
        val streamingChecker: StreamingChecker = scope.get(
            StreamingChecker::class,
            null,
            null
        )
        val capabilitiesProvider: CapabilitiesProvider = scope.get(
            CapabilitiesProvider::class,
            null,
            null
        )
        // TypeQualifier(ConnectivityProvider::class) means the provider must be registered under
        // that type qualifier; an unqualified definition of the same type does not satisfy this
        // lookup.
        val connectivityProvider: ConnectivityProvider = scope.get(
            ConnectivityProvider::class,
            TypeQualifier(ConnectivityProvider::class),
            null
        )
        val playbackConfig: PlaybackConfig = scope.get(
            PlaybackConfig::class,
            null,
            null
        )
        val vodContentState: VodContentState = scope.get(
            VodContentState::class,
            null,
            null
        )
        val timelineManagerController: TimelineManagerController = scope.get(
            TimelineManagerController::class,
            null,
            null
        )
        // Positional arguments follow the constructor's order, not the lookup order above:
        // resolver, capabilities, session, streaming checker, state manager, connectivity, config,
        // VOD state, timeline controller.
        return PlaybackInfoController(
            playbackInfoResolver,
            capabilitiesProvider,
            sessionInfo,
            streamingChecker,
            playerStateManager,
            connectivityProvider,
            playbackConfig,
            vodContentState,
            timelineManagerController
        )
    }
}
