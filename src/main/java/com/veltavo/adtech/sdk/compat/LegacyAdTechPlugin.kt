/*
 * Bridges player events to the AdTech core coordinator and sends what comes back to the legacy
 * callbacks. Player, overlay and session streams, plus timelines resolved from each playback-info
 * resolution, go through CoordinatorEventsAdapter into a coordinator built at construction.
 * setCallbacks then subscribes to the coordinator's timelines, range signals and seeks, turns them
 * into player types and delivers them on the main thread. Seek requests from handleSeekRequest
 * reach the adapter only after the coordinator has published a timeline. All subscriptions added
 * to disposables are cleared when the player's destroy lifecycle event arrives.
 */
package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.orNull
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.core.coordinator.CoordinatorFactory
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.events.SeekEvent
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.sdk.compat.adapter.CoordinatorEventsAdapter
import com.veltavo.adtech.sdk.compat.rangesignaling.RangeSignal
import com.veltavo.adtech.sdk.compat.services.TimelineDeserializer
import com.veltavo.adtech.sdk.compat.services.createEmptyTimeline
import com.veltavo.adtech.sdk.compat.services.findRange
import com.veltavo.adtech.sdk.compat.services.toEventData
import com.veltavo.adtech.sdk.compat.services.toPlayerPositionMs
import com.veltavo.adtech.sdk.compat.services.toTimeline
import com.veltavo.adtech.sdk.compat.services.toAdContent
import com.veltavo.adtech.sdk.playerservices.fallbackStreamInfo
import com.veltavo.adtech.sdk.playerservices.primaryStreamInfo
import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.events.ContentDurationUpdatedEvent
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.events.TimedMetadataEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.legacy.adtech.AdTechLegacyPluginCallbacks
import com.veltavo.player.legacy.adtech.AdTechLegacyPluginCompatibility
import com.veltavo.player.ui.common.events.MetadataChangeEvent
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.ofType
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

/**
 * A [PlayerPlugin] and [AdTechLegacyPluginCompatibility] that feeds player events into the AdTech core coordinator
 * and forwards the resulting timelines, ranges and seeks to the legacy [AdTechLegacyPluginCallbacks].
 */
internal class LegacyAdTechPlugin(
    private val playerEvents: PlayerEventObservables,
    private val overlayEvents: OverlayEventsProvider,
    private val sessionObservable: Observable<SessionMetadata>,
    private val coordinatorFactory: CoordinatorFactory,
    private val telemetryLogger: EventLogger?,
    private val toPlayerTimeline: (Timeline2, Boolean) -> Timeline = PlaybackTimelineFactory,
    private val createTimeline: (StreamInfo) -> PlaybackTimeline? = TimelineDeserializer(telemetryLogger),
    private val createEmptyTimeline: (Duration) -> Timeline = EmptyTimelineFactory,
    private val findRange: (Timeline, RangeSignal) -> Range? = RangeFinder,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.defaultProvider()
) : PlayerPlugin, AdTechLegacyPluginCompatibility {

    // Overrides

    override val pluginName = "legacy-adtech-plugin"

    // Properties

    private val disposables = CompositeDisposable()

    /**
     * Fed only by handleSeekRequest; a PublishSubject keeps no history, so requests made before
     * anything subscribes are lost.
     */
    private val seekRequestSubject = PublishSubject.create<SeekRequest>()

    /**
     * share() keeps one upstream subscription, which both playbackInfoTimelines and other
     * consumers of this stream reuse.
     */
    private val sharedPlayerEvents: Observable<SessionAware> = playerEvents.allEventsObservable.share()

    /**
     * A BehaviorSubject, so the coordinator gets the latest known duration as soon as it
     * subscribes, not just later updates.
     */
    private val durationSubject = BehaviorSubject.create<Duration>()

    /**
     * Each resolution-end event yields one PlaybackInfoTimelines. share() lets the adapter and the
     * streams in setCallbacks use one resolution pass instead of resolving each stream again per
     * subscriber.
     */
    private val playbackInfoTimelines : Observable<PlaybackInfoTimelines> =
        sharedPlayerEvents
            .ofType(PlayerEvent.PlaybackInfoResolutionEndEvent::class.java)
            .flatMapSingle {
                // Resolve the primary and fallback timelines off the calling thread
                val primaryTimeline = Single
                    .fromCallable { primaryTimeline(it.playable, this) }
                    .subscribeOn(schedulerProvider.io())

                // Runs on the io scheduler like the primary one, so zipWith waits for whichever
                // finishes last. A missing fallback gives a null field and does not block the
                // emission.
                val fallbackTimeline = Single
                    .fromCallable { fallbackTimeline(it.playable, this) }
                    .subscribeOn(schedulerProvider.io())

                // Zip both timeline results together with the resolved playable
                primaryTimeline.zipWith(fallbackTimeline) { primary, fallback ->
                    PlaybackInfoTimelines(
                        it.playable,
                        primary.orNull(),
                        fallback.orNull()
                    )
                }
            }
            .share()

    /**
     * Mirrors coordinator.timeline (subscribed in init) and is used only to hold back seek
     * requests until a timeline exists.
     */
    private val timelineSubject = PublishSubject.create<Timeline2>()

    /**
     * withLatestFrom drops every seek request that arrives before timelineSubject's first
     * emission.
     */
    private val seekRequestObservable =
        seekRequestSubject.withLatestFrom(timelineSubject, SeekRequestMapper)

    /**
     * Needs playbackInfoTimelines and seekRequestObservable, so it must stay declared after them
     * because property initializers run in declaration order.
     */
    private val adapter = CoordinatorEventsAdapter(
        playerEvents,
        overlayEvents,
        sessionObservable,
        playbackInfoTimelines,
        seekRequestObservable
    )

    /**
     * Each timed-metadata event becomes one list with one entry per item; an event with no items
     * gives an empty list.
     */
    private val timedMetadataObservable: Observable<List<TimedMetadata>> =
        playerEvents
            .timedMetadataEventObservable
            .map(TimedMetadataMapper)

    /**
     * The null filter must come before the map, because OverlayEventMapper asserts non-null
     * metadata.
     */
    private val overlayEventObservable =
        overlayEvents
            .overlayEventsObservable
            .ofType(MetadataChangeEvent::class.java)
            .filter { it.metadata != null }
            .map(OverlayEventMapper)

    /**
     * Created during construction, so the coordinator's inputs are wired before setCallbacks is
     * ever called.
     */
    private val coordinator = coordinatorFactory.create(
        adapter.eventsObservable,
        timedMetadataObservable,
        overlayEventObservable,
        durationSubject
    )

    /**
     * Runs after every property above is initialised, so coordinator and durationSubject are
     * already set here.
     */
    init {
        // Subscribing the subject directly returns no Disposable, so this link is not part of
        // disposables.
        coordinator.timeline.subscribe(timelineSubject)

        // Each timeline update becomes an absolute duration (see DurationFromTimelineUpdate) for
        // the coordinator.
        playerEvents.timelineUpdateObservable
            .map(DurationFromTimelineUpdate)
            .subscribe(durationSubject)

        // Only OnDestroyEvent acts; every other lifecycle event is ignored.
        playerEvents.lifecycleEventObservable
            .subscribe { event ->
                when (event) {
                    is LifecycleEvent.OnDestroyEvent -> clearSubscriptions()
                    else -> Unit
                }
            }
            .addTo(disposables)
    }

    /**
     * clear() disposes every subscription in the container, including those made in setCallbacks,
     * but leaves the container usable for new additions.
     */
    private fun clearSubscriptions(): Unit {
        disposables.clear()
    }

    // Overrides

    override fun setCallbacks(callbacks: AdTechLegacyPluginCallbacks) {
        // Primary timelines from resolution are merged with coordinator timelines after their
        // leading empty defaults. Consecutive equal timelines are dropped, and each one is
        // converted using the live flag of the latest resolution. Nothing goes through until a
        // resolution has emitted; a missing stream mode counts as not live.
        val playerTimelines: Observable<Timeline> = playbackInfoTimelines
            .filter(HasTimelinePredicate)
            .map(TimelineExtractor)
            .mergeWith(coordinator.timeline.skipWhile(IsDefaultTimeline))
            .distinctUntilChanged()
            .withLatestFrom(playbackInfoTimelines) { timeline: Timeline2, pirTimelines: PlaybackInfoTimelines ->
                val liveContent = pirTimelines.playable?.primaryStreamInfo()?.streamMode?.isLiveContent ?: false
                // Passing true means the primary stream was marked as live content.
                toPlayerTimeline.invoke(timeline, liveContent)
            }
            .share()

        // Until the first timeline arrives, an empty timeline is built from the first positive content duration
        val contentDurationTimelines: Observable<Timeline> = playerEvents
            .contentDurationUpdatedObservable
            .filter(IsPositiveDuration)
            .takeUntil(playerTimelines)
            .map { event: ContentDurationUpdatedEvent -> createEmptyTimeline.invoke(Duration(event.duration)) }
            .take(1L)

        // Shared so the callback subscription and the range lookup below see the same emissions
        // without building the pipelines twice.
        val timelines = playerTimelines.mergeWith(contentDurationTimelines).share()

        // Shared because range signals and seek events are split from this one stream.
        val coordinatorEvents = coordinator.adapterEvents.share()

        timelines
            .observeOn(schedulerProvider.mainThread())
            .subscribe { timeline ->
                timeline.logTimeline()
                // On the main thread, after logging each timeline.
                callbacks.onTimelineUpdated(timeline)
            }
            .addTo(disposables)

        playbackInfoTimelines
            .observeOn(schedulerProvider.mainThread())
            .subscribe {
                Timber.d("Signaling AdTech ready.")
                // Fires on every resolution, even when both resolved timelines are null.
                callbacks.onPluginReady()
            }
            .addTo(disposables)

        // A range signal is matched against the latest delivered timeline; signals arriving before
        // any timeline are dropped. An unmatched signal becomes Empty, is logged and filtered out.
        // A match calls onActiveRangeChanged with the range and whether the signal marks its
        // start.
        coordinatorEvents
            .ofType<RangeSignal>()
            .withLatestFrom(timelines) { compatRange: RangeSignal, timeline: Timeline ->
                findRange.invoke(timeline, compatRange)
                    ?.let { range -> range to compatRange.isRangeStart }
                    .toFlaggedItem()
            }
            .doOnNext {
                // Empty here means findRange returned null for the current timeline.
                if (it is FlaggedItem.Empty) {
                    Timber.e("Failed to match legacy range to Timeline")
                }
            }
            .ofType<FlaggedItem.Present<Pair<Range, Boolean>>>()
            .map { it.value }
            .observeOn(schedulerProvider.mainThread())
            .subscribe { (range, atRangeStart) -> callbacks.onActiveRangeChanged(range, atRangeStart) }
            .addTo(disposables)

        // Coordinator seeks are turned into player milliseconds with toPlayerPositionMs before the
        // callback.
        coordinatorEvents
            .ofType<SeekEvent>()
            .observeOn(schedulerProvider.mainThread())
            .subscribe { callbacks.seek(toPlayerPositionMs(it.streamPosition)) }
            .addTo(disposables)
    }

    /**
     * Passes through seekRequestObservable, so it has no effect until the coordinator has emitted
     * a timeline.
     */
    override fun handleSeekRequest(seekRequest: SeekRequest) {
        seekRequestSubject.onNext(seekRequest)
    }

    // Helpers

    private object PlaybackTimelineFactory : (Timeline2, Boolean) -> Timeline {
        /**
         * Default for toPlayerTimeline; the Boolean is the live-content flag handed to the
         * toTimeline extension.
         */
        override fun invoke(p0: Timeline2, p1: Boolean): Timeline { return p0.toTimeline(p1) }
    }

    private object EmptyTimelineFactory : (Duration) -> Timeline {
        /**
         * As a nested non-inner object it cannot see the constructor property of the same name, so
         * this calls the imported services function.
         */
        override fun invoke(p0: Duration): Timeline { return createEmptyTimeline(p0) }
    }

    private object RangeFinder : (Timeline, RangeSignal) -> Range? {
        /**
         * Also resolves to the imported services function, not the constructor property.
         */
        override fun invoke(p0: Timeline, p1: RangeSignal): Range? { return findRange(p0, p1) }
    }

    private object DurationFromTimelineUpdate : (TimelineUpdatedEvent) -> Duration {
        /**
         * Absolute end of content: window start plus content duration, with a missing start
         * counted as 0. For example, start 10 000 ms and duration 60 000 ms give Duration(70 000).
         */
        override  fun invoke(it: TimelineUpdatedEvent): Duration { return Duration((it.timeline.windowStartTimeMs ?: 0L) + it.contentDurationMs) }
    }

    private object IsDefaultTimeline : (Timeline2) -> Boolean {
        /**
         * Uses equality with Timeline2.empty(), so only timelines equal to that default are
         * skipped at the start.
         */
        override  fun invoke(it: Timeline2): Boolean { return it == Timeline2.empty() }
    }

    private object IsPositiveDuration : (ContentDurationUpdatedEvent) -> Boolean {
        /**
         * Zero and negative durations never seed the empty timeline.
         */
        override  fun invoke(it: ContentDurationUpdatedEvent): Boolean { return it.duration > 0L }
    }

    private object HasTimelinePredicate : (PlaybackInfoTimelines) -> Boolean {
        /**
         * Only the primary timeline counts; a resolution with only a fallback is filtered out
         * here.
         */
        override  fun invoke(it: PlaybackInfoTimelines): Boolean { return it.primaryTimeline != null }
    }

    private object TimelineExtractor : (PlaybackInfoTimelines) -> Timeline2 {
        /**
         * The assertion holds because this map runs only after HasTimelinePredicate.
         */
        override  fun invoke(it: PlaybackInfoTimelines): Timeline2 { return it.primaryTimeline!! }
    }

    private object SeekRequestMapper : (SeekRequest, Timeline2) -> SessionSeekRequest {
        // The latest timeline only gates emission until one is available; its value is not used
        override  fun invoke(rawSeekRequest: SeekRequest, timelineInfo: Timeline2): SessionSeekRequest { val n1 = MediaPosition(rawSeekRequest.requestedPlayheadMs)
            // Only the requested playhead, wrapped as a MediaPosition, and the initiator are
            // carried over.
            return SessionSeekRequest(
                n1,
                rawSeekRequest.seekInitiator
            ) }
    }

    private object TimedMetadataMapper : (TimedMetadataEvent) -> List<TimedMetadata> {
        /**
         * Converts each item with toEventData, keeping the event's order.
         */
        override  fun invoke(timedMetadataEvent: TimedMetadataEvent): List<TimedMetadata> { return timedMetadataEvent.items.map { it.toEventData() } }
    }

    private object OverlayEventMapper : (MetadataChangeEvent) -> VideoMetadata {
        /**
         * The non-null assertion depends on the null filter in overlayEventObservable.
         */
        override  fun invoke(it: MetadataChangeEvent): VideoMetadata { return toAdContent(it.metadata!!) }
    }

    private companion object {

        /**
         * Takes the plugin as an argument because the companion cannot reach its instance members.
         */
        private fun primaryTimeline(
            playable: Playable?,
            plugin: LegacyAdTechPlugin
        ): FlaggedItem<PlaybackTimeline> {
            val streamInfo = playable?.primaryStreamInfo()
            // A missing playable or primary stream info, or a null from createTimeline, all result
            // in an Empty item.
            val j1 = if (playable != null && streamInfo != null) plugin.createTimeline.invoke(streamInfo) else null
            return j1.toFlaggedItem()
        }

        private fun fallbackTimeline(playable: Playable?, plugin: LegacyAdTechPlugin): FlaggedItem<PlaybackTimeline> {
            val streamInfo = playable?.fallbackStreamInfo()
            val j1 = if (playable != null && streamInfo != null) plugin.createTimeline.invoke(streamInfo) else null
            // Same rules as primaryTimeline, but using the fallback stream info.
            return j1.toFlaggedItem()
        }
    }

}
