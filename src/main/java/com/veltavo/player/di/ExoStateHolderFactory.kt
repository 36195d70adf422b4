/*
 * Returns a new ProtocolTolerantLoadErrorPolicy that needs no dependencies, so both scope and
 * parameters go unused and each invocation yields a fresh instance.
 */
package com.veltavo.player.di

import com.veltavo.player.exoplayer.ProtocolTolerantLoadErrorPolicy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExoStateHolderFactory : Function2<Scope, ParametersHolder, ProtocolTolerantLoadErrorPolicy> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): ProtocolTolerantLoadErrorPolicy = ProtocolTolerantLoadErrorPolicy()
}
