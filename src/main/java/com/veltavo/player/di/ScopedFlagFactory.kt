/*
 * Creates an HdrDashManifestParser from a Boolean flag passed as resolution parameter 0 and the
 * LanguageMapper resolved from the scope.
 */
package com.veltavo.player.di

import com.veltavo.player.exoplayer.HdrDashManifestParser
import com.veltavo.player.exoplayer.LanguageMapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ScopedFlagFactory : Function2<Scope, ParametersHolder, HdrDashManifestParser> {
    /**
     * Resolving without a value at index 0 makes elementAt fail, so every caller must pass the
     * flag.
     */
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): HdrDashManifestParser =
        HdrDashManifestParser(
            p2.elementAt<Boolean>(
                0,
                Boolean::class,
            ),
            p1.get<LanguageMapper>(qualifier = null, parameters = null),
        )
}
