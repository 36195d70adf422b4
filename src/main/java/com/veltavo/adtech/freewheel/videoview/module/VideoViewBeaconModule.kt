/*
 * Turns loaded-metadata events from the coordinator into a stream of beacon actions and publishes
 * them through one subject. On each metadata event, the first video-view URL is parsed and a
 * beacon stream is built over the coordinator's events. When server-side beaconing is off for the
 * stream type, the beacons are also sent through the repository here. Whatever the init chain
 * produces is subscribed into the subject at construction, so the chain starts running before
 * anyone calls create().
 */
package com.veltavo.adtech.freewheel.videoview.module

import com.veltavo.adtech.core.models.PollingIntervals
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.onLoadedMetadata
import com.veltavo.adtech.freewheel.videoview.domain.parseVideoViewUrl

import io.reactivex.Observable

import timber.log.Timber

internal class VideoViewBeaconModule(
    private val videoViewBeaconTimeline: PollingIntervals,
    private val ssbEnabledForLive: Boolean,
    private val ssbEnabledForVod: Boolean,
    private val videoViewRepository: VideoViewRepository,
    coordinatorApi: CoordinatorApi,
) : ModuleSource<BeaconAction> {

    /**
     * A PublishSubject replays nothing, so actions emitted before a subscriber attaches are lost
     * to that subscriber.
     */
    private val beaconSubject = io.reactivex.subjects.PublishSubject.create<BeaconAction>()
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    init {
        coordinatorApi
            .observeEvents()
            .onLoadedMetadata { moduleEvent ->
                moduleEvent.metadata
                    ?.videoViewUrls
                    ?.let {
                        // An empty URL list yields an empty stream instead of failing on first()
                        // below.
                        if (it.isEmpty()) {
                            Timber.e("VideoView is empty! No beacons will be sent")
                            Observable.empty<BeaconAction>()
                        } else {
                            // Example: with ssbEnabledForVod = true, a VOD stream gives
                            // ssbDisabled = false, so only the beacon stream is forwarded.
                            val ssbDisabled = isSsbDisabled(moduleEvent.streamType)
                            val params = parseVideoViewUrl(it.first())
                            val events = coordinatorApi.observeEvents()
                            // share() lets both branches of the merge below use one upstream
                            // subscription, so the beacon stream is not built and run twice.
                            val beaconStream =
                                createBeaconStream(events, params!!, PollingIntervals(), ssbDisabled)
                                    .share()
                            // Without server-side beaconing the beacons are sent from here
                            if (ssbDisabled)
                                // The merged output carries the original beacon actions plus
                                // whatever sendBeacons emits for them.
                                Observable.merge<BeaconAction>(
                                    beaconStream,
                                    beaconStream
                                        .doOnNext { action ->
                                            beaconSentMessage(action.beacon.url)
                                        }
                                        .sendBeacons(videoViewRepository)
                                )
                            else beaconStream.cast(BeaconAction::class.java)
                        }
                    }
                    ?: run {
                        // Reached when the metadata or its videoViewUrls is null.
                        Timber.e("VideoView is null! No beacons will be sent")
                        Observable.empty<BeaconAction>()
                    }
            }.subscribe(create())
    }

    /**
     * Every call returns the same subject instance.
     */
    override fun create(): io.reactivex.subjects.PublishSubject<BeaconAction> {
        return beaconSubject
    }

    /**
     * Every stream type other than VOD uses the live flag.
     */
    private fun isSsbDisabled(streamType: StreamType) =
        when (streamType) {
            StreamType.VOD -> !this.ssbEnabledForVod
            else -> !this.ssbEnabledForLive
        }

    private fun beaconSentMessage(url: com.veltavo.adtech.common.BeaconUrl) = "VideoView Beacon Sent | ${url.value}"

    internal class Factory(
        private val videoViewBeaconTimeline: PollingIntervals,
        private val ssbEnabledForLive: Boolean,
        private val ssbEnabledForVod: Boolean,
        private val videoViewRepository: VideoViewRepository,
    ) : ModuleSource.ModuleFactory {

        /**
         * Each call builds a new module bound to the given coordinator. That module subscribes to
         * the coordinator's events immediately.
         */
        override fun create(coordinatorApi: CoordinatorApi): ModuleSource<Any> =
            VideoViewBeaconModule(
                videoViewBeaconTimeline,
                ssbEnabledForLive,
                ssbEnabledForVod,
                videoViewRepository,
                coordinatorApi
            )
    }
}
