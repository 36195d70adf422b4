package com.veltavo.adtech.comscore.module

import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.bootstrap.UserTrackingUseCase
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PositionEvent
import com.veltavo.adtech.core.modules.events.onLoadedStream
import com.veltavo.adtech.core.services.ScreenSizeProvider

import io.reactivex.Observable
import io.reactivex.subjects.b

class ComscoreModule(
    comscoreMetadata: ComscoreMetadata,
    coordinatorApi: CoordinatorApi,
    internal val comscoreAdapter: ComscoreAdapter,
    userTrackingUseCase: UserTrackingUseCase,
    playerViewSizeProvider: ScreenSizeProvider
) : ModuleSource<Any> {

    /**
     * Output subject for this module, exposed through create.
     */
    private val eventSubject: b<ComscoreOutputEvent> = b.e()

    init {
        // Runs for each loaded stream; each session's events are appended in order.
        onLoadedStream(
            coordinatorApi.observeEvents()
        ) { loadedInitStreamData: PositionEvent, loadedMetadata: LoadedMetadata ->
            with(loadedInitStreamData.sessionMetadata) {
                // Session data may be null when the timeline is absent; shouldTrack decides with
                // it.
                val metaData = loadedMetadata.timeline?.sessionData()
                if (userTrackingUseCase.shouldTrack(this, metaData)) {
                    // Emits nothing when no session pair exists for the site.
                    createComscorePair(
                        comscoreMetadata,
                        this,
                        loadedMetadata,
                        playerViewSizeProvider.size
                    )?.let { (contentItem, adMetadataFactory) ->

                        buildComscoreOutput(
                            coordinatorApi.observeEvents(),
                            adMetadataFactory,
                            loadedMetadata.streamType
                        )
                            .startWith(ComscoreOutputEvent.CreatePlaybackSession(contentItem))
                            .startWith(ComscoreOutputEvent.StartAnalytics)
                            .concatWith(Observable.just(ComscoreOutputEvent.EndPlaybackSession))
                    }
                } else {
                    // Untracked sessions only release analytics.
                    Observable.just<ComscoreOutputEvent>(ComscoreOutputEvent.ReleaseAnalytics)
                }
            } ?: Observable.empty<ComscoreOutputEvent>()
        }.subscribe(eventSubject)
    }

    override val create: b<ComscoreOutputEvent>
        get() = eventSubject
}
