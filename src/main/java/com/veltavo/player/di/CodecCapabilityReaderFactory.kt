/*
 * Koin definition that returns a new CodecCapabilityReader on each call, using neither the scope
 * nor the parameters passed in.
 */
package com.veltavo.player.di

import com.veltavo.player.capabilities.CodecCapabilityReader
import org.koin.core.parameter.ParametersHolder

internal object CodecCapabilityReaderFactory : Function2<org.koin.core.scope.Scope, ParametersHolder, CodecCapabilityReader> {
    override fun invoke(scope: org.koin.core.scope.Scope, params: ParametersHolder): CodecCapabilityReader {
        return CodecCapabilityReader()
    }
}
