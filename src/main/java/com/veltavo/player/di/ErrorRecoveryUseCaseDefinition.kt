/*
 * Koin definition that assembles VideoStartFallbackRecovery from the player state manager, the
 * recovery registrar and the player event stream.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.VideoStartFallbackRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import org.koin.core.definition.Definition
import org.koin.core.qualifier.qualifier

/**
 * The event stream is looked up under the EventBus type qualifier, so resolution fails unless
 * PlayerEventObservables is registered with that same qualifier.
 */
internal val ErrorRecoveryUseCaseDefinition: Definition<VideoStartFallbackRecovery> = {
    VideoStartFallbackRecovery(
        playerStateManager = get<PlayerStateManager>(),
        errorRecoveryUseCaseRegistrar = get<ErrorRecoveryRegistrar>(),
        eventConsumer = get<PlayerEventObservables>(qualifier<EventBus>())
    )
}
