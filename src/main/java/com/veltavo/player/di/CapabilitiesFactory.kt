/*
 * Assembles a DecoderCapabilityProvider from three collaborators resolved in the current Koin
 * scope; the call parameters are ignored.
 */
package com.veltavo.player.di

import com.veltavo.player.capabilities.CapabilitiesProviderImpl
import com.veltavo.player.capabilities.CodecCapabilityReader
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.capabilities.HdrCapabilitiesManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CapabilitiesFactory : Function2<Scope, ParametersHolder, DecoderCapabilityProvider> {

    /**
     * All three lookups run on every call, so resolution fails here if any of these types has no
     * definition in the scope.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): DecoderCapabilityProvider =
        DecoderCapabilityProvider(
            codecProfileAndLevelMapper = p1.get<CapabilitiesProviderImpl>(),
            mediaCodecInfoWrapper = p1.get<CodecCapabilityReader>(),
            hdrCapabilitiesManager = p1.get<HdrCapabilitiesManager>(),
        )
}
