/*
 * Supplies the CapabilitiesProvider by building a DeviceCapabilitiesProvider from the Android
 * context plus the decoder and HDR capability helpers found in the Koin scope.
 */
package com.veltavo.player.di

import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.capabilities.DeviceCapabilitiesProvider
import com.veltavo.player.capabilities.HdrCapabilitiesManager
import com.veltavo.player.common.playbackinfo.capabilities.CapabilitiesProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CapabilitiesProviderFactory :
    (Scope, ParametersHolder) -> CapabilitiesProvider {
    companion object {
        val instance = CapabilitiesProviderFactory()
    }

    /**
     * The concrete provider is returned as the CapabilitiesProvider interface, so anything
     * resolving this definition sees only that interface. androidContext() requires Koin to have
     * been started with an Android context.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CapabilitiesProvider {
        return DeviceCapabilitiesProvider(
            context = scope.androidContext(),
            deviceMediaCapabilitiesProvider = scope.get<DecoderCapabilityProvider>(),
            hdrCapabilitiesManager = scope.get<HdrCapabilitiesManager>()
        )
    }
}
