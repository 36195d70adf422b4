/*
 * Wraps a Koin ParametersHolder as a no-argument function that returns the same holder on every
 * call.
 */
package com.veltavo.player.common.di

import org.koin.core.parameter.ParametersHolder

class ParametersProvider(private val parameters: ParametersHolder): (() -> ParametersHolder) {
    override fun invoke(): ParametersHolder {
        return parameters
    }
}
