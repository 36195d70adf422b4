/*
 * Builds an ExoPlayer for one piece of content. The context and track selector come from the Koin
 * scope, and the load control comes from a fresh MediaSourceConfigBuilder. The renderers factory
 * is resolved with the content metadata passed on as its parameter.
 */
package com.veltavo.player.di

import android.content.Context
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.ExoPlayer
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.utils.MediaSourceConfigBuilder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ExoPlayerFactory : (Scope, ParametersHolder) -> ExoPlayer {
    companion object {
        val instance = ExoPlayerFactory()
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ExoPlayer {
        // The caller must pass a ContentMetadata as the first parameter, because destructuring
        // reads index 0 and casts it to that type.
        val (metaData: ContentMetadata) = params
        return ExoPlayer.Builder(scope.get<Context>())
            .setTrackSelector(scope.get<DefaultTrackSelector>())
            .setLoadControl(
                MediaSourceConfigBuilder.Builder()
                    .build()
            )
            // The content metadata is handed on to the resolved f3 instance.
            .setRenderersFactory(scope.get<RenderersFactory>(parameters = MetadataParametersFactory(metaData)))
            .build()
    }
}
