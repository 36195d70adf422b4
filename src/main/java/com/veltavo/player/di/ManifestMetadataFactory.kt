/*
 * Supplies a new ManifestMetadataConverterFactory built with no arguments on each call; neither
 * scope nor parameters influence it.
 */
package com.veltavo.player.di

import com.veltavo.player.manifest.metadata.ManifestMetadataConverterFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ManifestMetadataFactory : Function2<Scope, ParametersHolder, ManifestMetadataConverterFactory> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ManifestMetadataConverterFactory = ManifestMetadataConverterFactory()
}
