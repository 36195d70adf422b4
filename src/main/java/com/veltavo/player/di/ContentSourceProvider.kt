/*
 * Lets a content source function supplied by the caller be registered with Koin as a definition.
 */
package com.veltavo.player.di

import com.veltavo.player.common.core.PlaybackSource
import com.veltavo.player.common.models.ContentMetadata
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import io.reactivex.Single

// Hands out the content source function it was created with.
class ContentSourceProvider(
    private val source: (ContentMetadata) -> Single<PlaybackSource>
) : (Scope, ParametersHolder) -> ((ContentMetadata) -> Single<PlaybackSource>) {
    /**
     * Scope and parameters are ignored, so every resolution returns the function reference given
     * to the constructor.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) = source
}
