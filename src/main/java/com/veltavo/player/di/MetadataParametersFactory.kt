/*
 * Wraps one ContentMetadata as a Koin parameter supplier, so ExoPlayerFactory can hand it to the
 * renderers factory definition at index 0.
 */
package com.veltavo.player.di

import com.veltavo.player.common.models.ContentMetadata
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

class MetadataParametersFactory(private val metadata: ContentMetadata) : () -> ParametersHolder {
    override fun invoke() = parametersOf(metadata)
}
