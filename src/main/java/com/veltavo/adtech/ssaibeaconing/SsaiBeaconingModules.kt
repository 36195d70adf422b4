/*
 * Builds the beaconing module factory from a config and a network module, and wires an HTTP-backed
 * beacon repository into it.
 */
@file:JvmName("SsaiBeaconingModules")

package com.veltavo.adtech.ssaibeaconing

import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.ssaibeaconing.module.SsaiBeaconModule
import com.veltavo.adtech.ssaibeaconing.repository.SsaiClientSideBeaconRepositoryImpl

fun createModule(
    config: SsaiBeaconingConfig,
    networkService: NetworkModule
): ModuleSource.ModuleFactory {
    // Both flags are negated here and negated again in SsaiBeaconModule.isEnabledFor, so a config
    // value of true ends up enabling beaconing for that stream type.
    return SsaiBeaconModule.Factory(
        ssbEnabledForLive = !config.ssbEnabledForLive,
        ssbEnabledForVod = !config.ssbEnabledForVod,
        ssaiClientSideBeaconRepository = SsaiClientSideBeaconRepositoryImpl(
            apiFactory = networkService.client
        ),
        remoteLogger = null
    )
}
