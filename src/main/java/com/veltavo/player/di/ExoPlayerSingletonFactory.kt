/*
 * Creates a new SeekRequestRelay per call, ignoring the scope and parameters; sharing depends on
 * the Koin definition.
 */
package com.veltavo.player.di

import com.veltavo.player.exoplayer.SeekRequestRelay
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExoPlayerSingletonFactory : Function2<Scope, ParametersHolder, SeekRequestRelay> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SeekRequestRelay = SeekRequestRelay()
}
