/*
 * Assembles a DeviceCapabilitiesProvider from the Koin Android context plus a
 * DecoderCapabilityProvider and an HdrCapabilitiesManager resolved from the same scope; the
 * parameters are ignored.
 */
package com.veltavo.player.di

import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.capabilities.DeviceCapabilitiesProvider
import com.veltavo.player.capabilities.HdrCapabilitiesManager
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ScopedCapabilitiesFactory : Function2<Scope, ParametersHolder, DeviceCapabilitiesProvider> {
    /**
     * All three lookups run on every call, so a missing Android context or definition surfaces
     * here as a resolution failure.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): DeviceCapabilitiesProvider =
        DeviceCapabilitiesProvider(
            context = p1.androidContext(),
            deviceMediaCapabilitiesProvider = p1.get<DecoderCapabilityProvider>(),
            hdrCapabilitiesManager = p1.get<HdrCapabilitiesManager>()
        )
}
