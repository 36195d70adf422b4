/*
 * Builds a DrmSecurityLevelRecovery from five dependencies pulled from the Koin scope, using the
 * same lookups as the audio-route and SDR fallback factories: a qualified ExoPlayerWrapper, the
 * registrar, EventBus-qualified event observables, the state manager and the track selection
 * controller.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.DrmSecurityLevelRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.TrackSelectionController
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ScopedDrmSecurityLevelRecoveryFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, DrmSecurityLevelRecovery> {
    /**
     * The ExoPlayerWrapper lookup uses TypeQualifier(ExoPlayerWrapper::class), so that definition
     * must be registered with this type qualifier; an unqualified ExoPlayerWrapper binding would
     * not match and Koin would throw. Each call resolves the dependencies again and passes
     * whatever instances the scope returns.
     */
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): DrmSecurityLevelRecovery {
        // The third constructor argument keeps its default value
        return DrmSecurityLevelRecovery(
            scope.get(
                ExoPlayerWrapper::class,
                TypeQualifier(ExoPlayerWrapper::class),
                null
            ),
            scope.get(
                ErrorRecoveryRegistrar::class,
                null,
                null
            ),
            eventConsumer = scope.get(
                PlayerEventObservables::class,
                TypeQualifier(EventBus::class),
                null
            ),
            playerStateManager = scope.get(
                PlayerStateManager::class,
                null,
                null
            ),
            trackSelectorWrapper = scope.get(
                TrackSelectionController::class,
                null,
                null
            )
        )
    }
}
