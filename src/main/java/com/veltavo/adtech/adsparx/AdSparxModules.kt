/*
 * A factory that the coordinator calls with its API: the repository is built once per bootstrap
 * and shared by every module the factory creates, while each module gets its own timed-metadata
 * event provider bound to its coordinator.
 */
package com.veltavo.adtech.adsparx

import com.veltavo.adtech.adsparx.module.AdSparxLiveModule
import com.veltavo.adtech.adsparx.module.ManifestEventProvider
import com.veltavo.adtech.adsparx.module.timedMetadataEvents
import com.veltavo.adtech.adsparx.repository.AdSparxRepositoryImpl
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.modules.ModuleSource

/**
 * The AdSparx live module: for a live GPS or Bolt stream, the break announcements of the stream's
 * timed metadata fetch the breaks out of band, and the breaks go into the coordinator's timeline.
 */
fun bootstrapAdSparxModule(networkService: NetworkModule): ModuleSource.ModuleFactory {
    val repository = AdSparxRepositoryImpl(networkService.client)
    return ModuleSource.ModuleFactory { coordinatorApi ->
        AdSparxLiveModule(coordinatorApi, ManifestEventProvider.timedMetadataEvents(coordinatorApi), repository)
    }
}
