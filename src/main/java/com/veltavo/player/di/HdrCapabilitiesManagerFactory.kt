/*
 * Koin definition that builds an HdrCapabilitiesManager from the Android context and a
 * CodecCapabilityReader, both taken from the scope that resolves it.
 */
package com.veltavo.player.di

import android.content.Context
import com.veltavo.player.capabilities.CodecCapabilityReader
import com.veltavo.player.capabilities.HdrCapabilitiesManager
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object HdrCapabilitiesManagerFactory : Function2<org.koin.core.scope.Scope, ParametersHolder, HdrCapabilitiesManager> {
    override fun invoke(scope: org.koin.core.scope.Scope, params: ParametersHolder): HdrCapabilitiesManager {
        // The reader is registered as a factory, so each manager built here gets its own new
        // reader.
        val codecCapabilityReader: CodecCapabilityReader = scope.get(CodecCapabilityReader::class, null, null)
        // androidContext fails if no Android context was registered with Koin at start.
        val context: Context = scope.androidContext()
        return HdrCapabilitiesManager(context, codecCapabilityReader)
    }
}
