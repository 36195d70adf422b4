/*
 * Builds the module factory for video-view beaconing from a repository over the network client,
 * default polling intervals and two enable flags.
 */
package com.veltavo.adtech.freewheel.videoview

import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.models.PollingIntervals
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.freewheel.videoview.module.VideoViewBeaconModule
import com.veltavo.adtech.freewheel.videoview.repository.VideoViewRepositoryImpl
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig

internal fun createVideoViewModule(
    config: SsaiBeaconingConfig,
    networkService: NetworkModule,
): ModuleSource.ModuleFactory {
    val videoViewRepository = VideoViewRepositoryImpl(networkService.client)
    // Both flags are negated disable switches, so a config with video view disabled passes false
    // as the first flag.
    return VideoViewBeaconModule.Factory(
        PollingIntervals(),
        !config.isVideoViewDisabled(),
        !config.isBeaconDispatchDisabled(),
        videoViewRepository,
    )
}
