/*
 * Builds the renderers factory for playback. It reads ContentMetadata from the resolution
 * parameters and resolves the context, decoder capabilities, event listener and codec selector
 * from the scope. It then returns an ExoPlayerRenderersFactory with that selector applied.
 */
package com.veltavo.player.di

import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerRenderersFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object PlayerFactory : Function2<Scope, ParametersHolder, DefaultRenderersFactory> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): DefaultRenderersFactory {
        // Parameter 0 must be the ContentMetadata, supplied by whoever resolves this definition.
        val mediaSourceManager = p2.elementAt<ContentMetadata>(0, ContentMetadata::class)
        val context = p1.get<Context>(qualifier = null, parameters = null)
        val capabilityProvider = p1.get<DecoderCapabilityProvider>(qualifier = null, parameters = null)
        // The listener comes from the EventBus-qualified binding, so whatever is bound there must
        // also implement PlayerEventListener.
        val eventListener = p1.get<PlayerEventListener>(qualifier = TypeQualifier(EventBus::class), parameters = null)

        // DefaultRenderersFactory.setMediaCodecSelector returns the same factory, so the caller
        // receives the configured ExoPlayerRenderersFactory itself.
        return ExoPlayerRenderersFactory(
            context,
            capabilityProvider,
            eventListener,
            mediaSourceManager,
        ).setMediaCodecSelector(
            p1.get<MediaCodecSelector>(
                qualifier = TypeQualifier(MediaCodecSelector::class),
                parameters = null,
            ),
        )
    }
}
