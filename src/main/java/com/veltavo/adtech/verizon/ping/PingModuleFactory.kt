/*
 * Builds a ping repository on the network module's client and passes it to the ping module
 * factory.
 */
package com.veltavo.adtech.verizon.ping

import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.adtech.verizon.ping.module.PingModule
import com.veltavo.adtech.verizon.ping.repository.PingRepositoryImpl

fun createPingModule(config: SsaiBeaconingConfig, networkService: NetworkModule): ModuleSource.ModuleFactory {
    val pingRepository = PingRepositoryImpl(networkService.client)
    // The second argument is true when the beaconing config reports itself disabled.
    return PingModule.Factory(pingRepository, !config.isEnabled())
}
