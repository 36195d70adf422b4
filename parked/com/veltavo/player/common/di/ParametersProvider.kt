package com.veltavo.player.common.di

import discovery.koin.core.parameter.a

/**
 * Wraps a fixed parameter set as a function so it can be passed where a lazy supplier is expected.
 */
class ParametersProvider(private val parameters: a): (() -> a) {
    override fun invoke(): a {
        return parameters
    }
}
