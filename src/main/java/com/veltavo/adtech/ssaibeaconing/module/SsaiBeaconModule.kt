/*
 * Assembles the beaconing command stream for the coordinator. For each content value from
 * ModuleEvents.flatMapLoaded, it decides from the stream type whether beaconing is on and builds
 * the beacon streams. It adds periodic repeats only when beaconing is enabled, then pushes the
 * merged results into the one PublishSubject that create returns. Factory builds one instance per
 * coordinator.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.ModuleEvents
import com.veltavo.adtech.ssaibeaconing.module.observables.BeaconStreams
import com.veltavo.adtech.ssaibeaconing.module.observables.PeriodicBeacons
import io.reactivex.Observable

class SsaiBeaconModule(
    private val ssbEnabledForLive: Boolean,
    private val ssbEnabledForVod: Boolean,
    private val ssaiClientSideBeaconRepository: BeaconRepository,
    remoteLogger: RemoteLogger?,
    coordinatorApi: CoordinatorApi,
) : ModuleSource<SsaiModuleBase> {

    /**
     * Receives everything the init pipeline emits; because it is a PublishSubject, a subscriber
     * only gets items emitted after it subscribes.
     */
    private val beaconSubject: io.reactivex.subjects.PublishSubject<SsaiModuleBase> = io.reactivex.subjects.PublishSubject.create<SsaiModuleBase>()
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    init {
        ModuleEvents.flatMapLoaded(coordinatorApi.observeEvents()) { content ->
            val enabled = isEnabledFor(content.streamType)
            // share keeps a single upstream subscription for both the merge and PeriodicBeacons
            // instead of one each.
            val streams = BeaconStreams.beaconsFor(coordinatorApi.observeEvents(), enabled).share()
            val periodicBeacons =
                if (enabled) PeriodicBeacons.repeatWith(streams, ssaiClientSideBeaconRepository) else Observable.empty()
            Observable.merge(streams, periodicBeacons)
        }.subscribe(create())
    }

    override fun create(): io.reactivex.subjects.PublishSubject<SsaiModuleBase> = beaconSubject

    private fun isEnabledFor(streamType: StreamType): Boolean {
        return when (streamType) {
            // Negates the stored flag: for example, config ssbEnabledForVod true becomes false in
            // the factory, so VOD returns true. Every non-VOD type uses the live flag.
            StreamType.VOD -> !ssbEnabledForVod
            else -> !ssbEnabledForLive
        }
    }

    class Factory(
        private val ssbEnabledForLive: Boolean,
        private val ssbEnabledForVod: Boolean,
        private val ssaiClientSideBeaconRepository: BeaconRepository,
        remoteLogger: RemoteLogger?
    ) : ModuleSource.ModuleFactory {

        override fun create(coordinatorApi: CoordinatorApi): ModuleSource<Any> {
            return SsaiBeaconModule(
                ssbEnabledForLive,
                ssbEnabledForVod,
                ssaiClientSideBeaconRepository,
                null,
                coordinatorApi
            )
        }
    }
}
