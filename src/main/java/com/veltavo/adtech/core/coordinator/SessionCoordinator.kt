/*
 * Wires a player adapter's event stream into shared derived streams and passes itself, as
 * CoordinatorApi, to each module factory. Raw playback events are moved onto the provider's
 * scheduler and published once. EventRouter turns those events into the timeline. Session-start
 * events and playerStreamEvents are merged into the PlayerEvent subject that observeEvents
 * returns. Every module's output is merged into adapterEvents, and a content position stream is
 * built once metadata has loaded.
 */
package com.veltavo.adtech.core.coordinator

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.coordinator.helpers.EventRouter
import com.veltavo.adtech.core.coordinator.observables.createContentPositionStream
import com.veltavo.adtech.core.coordinator.observables.playerStreamEvents
import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.ModuleSource.ModuleFactory
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.buildOnLoadedMetadata
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PositionEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

/**
 * Implementation of [CoordinatorOutputs] and [CoordinatorApi] for a streaming (play) session.
 */
class SessionCoordinator(
    config: CoordinatorConfig,
    playerAdapterEvents: Observable<PlaybackEvent>,
    private val timedMetadata: Observable<List<TimedMetadata>>,
    private val videoMetadataUpdates: Observable<VideoMetadata>,
    windowDuration: BehaviorSubject<Duration>,
    moduleFactories: List<ModuleFactory>,
    schedulerProvider: SchedulerProvider = SchedulerProvider.create()
) : CoordinatorOutputs, CoordinatorApi {

    /**
     * Exposes the caller's windowDuration subject itself rather than a copy, so values pushed on
     * either side reach the same subscribers.
     */
    override val eventSubject: BehaviorSubject<Duration> = windowDuration

    /**
     * Only the heartbeat step is exposed through the API, not the whole CoordinatorConfig.
     */
    override val config = config.heartbeatStep

    /**
     * publish() makes the stream connectable, so no events flow until connect() runs at the end of
     * init. Every subscription made in init therefore sees the same events from the first one.
     */
    private val inputEvents = playerAdapterEvents.observeOn(schedulerProvider.scheduler()).publish()
    private val playerEvents = PublishSubject.create<PlayerEvent>()
    /**
     * This must be declared before eventRouter, because properties initialise in declaration order
     * and the router is given this subject.
     */
    override val adapterEvents: PublishSubject<Any> = PublishSubject.create()
    private val eventRouter = EventRouter(inputEvents, adapterEvents)
    override val timeline = eventRouter.timeline()
    private val positionSubject: BehaviorSubject<MediaPosition> = BehaviorSubject.create()
    private val disposables = CompositeDisposable()

    private val modules: List<ModuleSource<Any>>

    init {
        // Runs after the fields above are initialised, so factories that call back into this
        // coordinator find its subjects ready.
        modules = moduleFactories.map { it.create(this) }

        disposables.add(observeEvents().subscribe { Timber.d(it.toString()) })
        // mergeDelayError lets the other modules keep emitting when one module fails; the error is
        // delivered only after all of them finish.
        Observable.mergeDelayError(modules.map { it.create() }).subscribe(adapterEvents)
        // Each session-start event becomes a PositionEvent carrying that session.
        val positionEvents =
            inputEvents.ofType(PlaybackEvent.StreamingSessionStartedEvent::class.java)
                .map { PositionEvent(it.session) }
        Observable.merge(
            positionEvents,
            playerStreamEvents(config, inputEvents, adapterEvents, eventRouter)
        )
            .subscribe(playerEvents)

        // Once metadata has loaded, a content position stream is built from the player events, and
        // its latest value is kept in positionSubject.
        observeEvents().buildOnLoadedMetadata(
            { m: LoadedMetadata ->
                createContentPositionStream(
                    observeEvents(),
                    m
                )
            })
            .subscribe(positionSubject)
        // Start emitting the shared input events once all subscribers are attached
        inputEvents.connect()
    }

    override fun observeState(): Observable<VideoMetadata> {
        return videoMetadataUpdates
    }

    override fun observeModels(): Observable<List<TimedMetadata>> {
        return timedMetadata
    }

    /**
     * Returns the same subject instance on every call, so all callers share one event stream.
     */
    override fun observeEvents(): PublishSubject<PlayerEvent> {
        return playerEvents
    }

}
