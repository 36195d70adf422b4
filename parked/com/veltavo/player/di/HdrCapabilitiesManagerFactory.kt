package com.veltavo.player.di

import android.content.Context
import com.veltavo.player.capabilities.CodecCapabilityReader
import com.veltavo.player.capabilities.HdrCapabilitiesManager
import discovery.koin.android.ext.koin.b
import discovery.koin.core.parameter.a

internal object HdrCapabilitiesManagerFactory : Function2<discovery.koin.core.scope.a, a, HdrCapabilitiesManager> {
    override fun invoke(scope: discovery.koin.core.scope.a, params: a): HdrCapabilitiesManager {
        // Resolved by type alone; registered as a factory, so each manager gets its own reader.
        val codecCapabilityReader: CodecCapabilityReader = scope.g(CodecCapabilityReader::class, null, null)
        // The Android context is taken from the container, so this fails unless the Android
        // context was supplied at startup.
        val context: Context = b.b(scope)
        return HdrCapabilitiesManager(context, codecCapabilityReader)
    }
}
