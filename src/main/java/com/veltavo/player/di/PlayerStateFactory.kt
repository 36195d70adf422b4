/*
 * Produces a new LanguageMapper on each invocation; it takes no dependencies, so both the scope
 * and the parameters go unused.
 */
package com.veltavo.player.di

import com.veltavo.player.exoplayer.LanguageMapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlayerStateFactory : Function2<Scope, ParametersHolder, LanguageMapper> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): LanguageMapper = LanguageMapper()
}
