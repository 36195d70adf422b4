/*
 * Listens for each stream load the coordinator reports and turns it into PlaybackAction values,
 * all published through the one subject that create returns. When userTrackingUseCase allows
 * tracking and createComscorePair yields a content item and an ad metadata factory, the actions
 * are StartAnalytics, then CreatePlaybackSession, then the per-media output of
 * buildComscoreOutput, then EndPlaybackSession once that output completes. A refusal yields only
 * ReleaseAnalytics, and a missing pair yields nothing.
 */
package com.veltavo.adtech.comscore.module

import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.bootstrap.UserTrackingUseCase
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PositionEvent
import com.veltavo.adtech.core.modules.events.onStreamLoaded
import com.veltavo.adtech.core.services.ScreenSizeProvider

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ComscoreModule(
    comscoreMetadata: ComscoreMetadata,
    coordinatorApi: CoordinatorApi,
    internal val comscoreAdapter: ComscoreAdapter,
    userTrackingUseCase: UserTrackingUseCase,
    playerViewSizeProvider: ScreenSizeProvider
) : ModuleSource<Any> {

    /**
     * A PublishSubject passes on only what arrives after a subscriber joins, so actions emitted
     * before create() is subscribed to are not replayed.
     */
    private val eventSubject: PublishSubject<PlaybackAction> = PublishSubject.create()

    init {
        coordinatorApi.observeEvents().onStreamLoaded { loadedInitStreamData: PositionEvent, loadedMetadata: LoadedMetadata ->
            with(loadedInitStreamData.session) {
                // The capabilities the stream disables may be null when the timeline is absent;
                // shouldTrack decides with them.
                val metaData = loadedMetadata.playbackResponse?.disabledCapabilities
                // When tracking is allowed but no pair exists, the let is skipped, the block gives
                // null, and the elvis below turns that into an empty Observable.
                if (userTrackingUseCase.shouldTrack(this, metaData)) {
                    // startWith prepends, so the later call comes first: StartAnalytics precedes
                    // CreatePlaybackSession.
                    createComscorePair(
                        comscoreMetadata,
                        this,
                        loadedMetadata,
                        playerViewSizeProvider.size()
                    )?.let { (contentItem, adMetadataFactory) ->

                        buildComscoreOutput(
                            coordinatorApi.observeEvents(),
                            adMetadataFactory,
                            loadedMetadata.streamType
                        )
                            .startWith(PlaybackAction.CreatePlaybackSession(contentItem))
                            .startWith(PlaybackAction.StartAnalytics)
                            .concatWith(Observable.just(PlaybackAction.EndPlaybackSession))
                    }
                } else {
                    Observable.just<PlaybackAction>(PlaybackAction.ReleaseAnalytics)
                }
            } ?: Observable.empty<PlaybackAction>()
        }.subscribe(eventSubject)
    }

    override fun create(): PublishSubject<PlaybackAction> = eventSubject
}
