package com.veltavo.player.di

import com.veltavo.player.capabilities.CodecCapabilityReader
import discovery.koin.core.parameter.a

/**
 * Definition for CodecCapabilityReader; it ignores the scope and parameters and builds a fresh
 * reader each call.
 */
internal object CodecCapabilityReaderFactory : Function2<discovery.koin.core.scope.a, a, CodecCapabilityReader> {
    override fun invoke(scope: discovery.koin.core.scope.a, params: a): CodecCapabilityReader {
        val codecCapabilityReader = CodecCapabilityReader()
        return codecCapabilityReader
    }
}
