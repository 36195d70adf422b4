/*
 * Builds an AudioCodecFallbackRecovery from five scope lookups stored in locals, with
 * ExoPlayerWrapper and the event observables resolved under type qualifiers. The constructor takes
 * the track selection controller as its second positional argument and the registrar third, unlike
 * the other recovery factories, where the registrar comes second.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.AudioCodecFallbackRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.TrackSelectionController
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ScopedRecoveryStrategyFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, AudioCodecFallbackRecovery> {
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): AudioCodecFallbackRecovery {
        // Dependencies are resolved in this order before being passed to the constructor
        val exoPlayer: ExoPlayerWrapper = scope.get(ExoPlayerWrapper::class, TypeQualifier(ExoPlayerWrapper::class), null)
        val registrar: ErrorRecoveryRegistrar = scope.get(ErrorRecoveryRegistrar::class, null, null)
        // Resolved under the EventBus type qualifier, not as an unqualified
        // PlayerEventObservables.
        val eventObservables: PlayerEventObservables = scope.get(PlayerEventObservables::class, TypeQualifier(EventBus::class), null)
        val stateManager: PlayerStateManager = scope.get(PlayerStateManager::class, null, null)
        // Although it is fetched last, this controller is passed second; constructor position, not
        // lookup order, decides where each value lands.
        val trackSelectionController: TrackSelectionController = scope.get(TrackSelectionController::class, null, null)
        // The fourth constructor argument keeps its default value
        return AudioCodecFallbackRecovery(
            exoPlayer, // Pass ExoPlayerWrapper
            trackSelectionController, // Pass TrackSelectionController
            registrar,
            eventConsumer = eventObservables,
            playerStateManager = stateManager // Pass PlayerStateManager
        )
    }
}
