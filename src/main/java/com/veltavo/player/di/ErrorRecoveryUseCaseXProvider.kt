/*
 * Builds CodecFallbackRecovery. Besides the player wrapper, event consumer, state manager and
 * registrar shared with the other recovery providers, it needs the track selector wrapper and the
 * MediaCodecSelector bound under its own type qualifier.
 */
package com.veltavo.player.di

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.veltavo.player.errors.recovery.usecases.CodecFallbackRecovery
import com.veltavo.player.events.EventBus
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object ErrorRecoveryUseCaseXProvider : Function2<Scope, ParametersHolder, CodecFallbackRecovery> {
    /**
     * The codec selector uses the same qualifier that PlayerFactory resolves for
     * setMediaCodecSelector. Fallback logic and the renderers therefore see one selector instance
     * when that binding is a single.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): CodecFallbackRecovery =
        CodecFallbackRecovery(
            exoPlayerWrapper = p1.get(qualifier = TypeQualifier(ExoPlayerWrapper::class), parameters = null),
            exoPlayerTrackSelectorWrapper = p1.get(qualifier = null, parameters = null),
            eventConsumer =
                p1.get(
                    qualifier = TypeQualifier(EventBus::class),
                    parameters = null,
                ),
            playerStateManager = p1.get(qualifier = null, parameters = null),
            errorRecoveryUseCaseRegistrar = p1.get(qualifier = null, parameters = null),
            exoPlayerMediaCodecSelector = p1.get(qualifier = TypeQualifier(MediaCodecSelector::class), parameters = null),
        )
}
