/*
 * Turns the coordinator's events into report events. Each subscription gets its own StreamTracker,
 * which holds the current stream's flags, playhead and open chapter, break and ad, and maps every
 * coordinator event to zero or more Event objects. Those are merged with beacon events built from
 * the adapter events, each is handed to the visitor, and all of them go downstream. Every Event
 * subclass implements one schema interface and takes its shared stream attributes by delegation
 * from an EventAttributes built when the event is made. Playback events of a stream appear only
 * after its metadata loads and stop once it completes or exits.
 */
package com.veltavo.adtech.eventstreams.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.ChapterEvents
import com.veltavo.adtech.core.modules.events.CoordinatorEventData
import com.veltavo.adtech.core.modules.events.LifecycleEvents
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.core.modules.events.PlaybackSnapshot
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayerState
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.core.modules.events.StreamEvent
import com.veltavo.adtech.core.modules.events.StreamTime
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.attributes.AdAttributes
import com.veltavo.adtech.eventstreams.attributes.BreakAttributes
import com.veltavo.adtech.eventstreams.attributes.PlaybackAttributes
import com.veltavo.adtech.eventstreams.models.AdBreakModel
import com.veltavo.adtech.eventstreams.models.StartType
import com.veltavo.adtech.eventstreams.models.StreamKind
import com.veltavo.adtech.eventstreams.models.PlaybackStreamModel
import com.veltavo.adtech.eventstreams.models.toStartType
import com.veltavo.adtech.eventstreams.models.toStreamType
import com.veltavo.adtech.eventstreams.module.helpers.BeaconMapper
import com.veltavo.adtech.eventstreams.module.observables.SystemClockProvider
import com.veltavo.adtech.eventstreams.module.observables.observeBeaconStates
import com.veltavo.adtech.eventstreams.schema.AdBreakStartEvent
import com.veltavo.adtech.eventstreams.schema.AdClickEvent
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.eventstreams.schema.AdStartEvent
import com.veltavo.adtech.eventstreams.schema.BeaconSchema
import com.veltavo.adtech.eventstreams.schema.EventSchema
import com.veltavo.adtech.eventstreams.schema.PlayheadEvent
import com.veltavo.adtech.eventstreams.schema.SessionEvent
import com.veltavo.adtech.eventstreams.schema.StreamEndEvent
import com.veltavo.adtech.eventstreams.schema.StreamStartEvent
import io.reactivex.Observable
import timber.log.Timber
import com.veltavo.adtech.eventstreams.schema.ErrorEvent as PlaybackEventSchema

/**
 * The event streams (RUM) module: follows the coordinator's events of each stream and reports
 * them to [adapter] as stream events, each with the session attributes of its stream:
 * - the video player's steps (stream initiated, exit before the start, cast);
 * - playback: start (with the time since the request and the planned ads), pause, resume, seek,
 *   buffering, a progress heartbeat ([contentHeartbeat] in content, [adHeartbeat] in ads), stop
 *   and completion;
 * - chapters (start, complete, skipped by a seek, started where a seek lands), ad breaks and ads
 *   (start, complete);
 * - errors of the stream;
 * - the beacons of the other modules (SSAI ad and ad break beacons, video views), sent and
 *   acknowledged.
 * The events are also emitted into the coordinator's output.
 *
 * @param deviceType on TV platforms the player is always full screen
 */
class EventStreamsModule(
    private val deviceType: Platform,
    private val adapter: EventVisitor,
    private val coordinatorApi: CoordinatorApi,
    private val clock: () -> Long = SystemClockProvider,
    private val contentHeartbeat: Duration = Duration(10_000L),
    private val adHeartbeat: Duration = Duration(3_000L),
) : ModuleSource<Any> {

    /**
     * Deferred, so the tracker and the beacon observable are built anew for each subscription and
     * every subscriber starts from a clean tracker.
     */
    override fun create(): Observable<Any> = Observable.defer {
        // The beacon mapper reads the session through tracker::session, so beacons get the
        // attributes of whatever stream the tracker holds when they arrive.
        val tracker = StreamTracker()
        // The beacons the other modules send and get acknowledged, with the current stream's
        // attributes.
        val beaconStates = observeBeaconStates(coordinatorApi.adapterEvents, BeaconMapper(tracker::session))
        // concatMapIterable keeps the events that one coordinator event yields in their list
        // order, and the tracker sees coordinator events one at a time. Beacon events are
        // interleaved as they arrive.
        coordinatorApi.observeEvents()
            .concatMapIterable { tracker.onEvent(it) }
            .mergeWith(beaconStates)
            .doOnNext { event ->
                // A failing consumer must not end the module's stream.
                try {
                    // Each event calls the one visitor method for its own kind, so no type check
                    // is needed here.
                    event.accept(adapter)
                } catch (e: RuntimeException) {
                    // Only RuntimeExceptions are caught, and the event still goes downstream after
                    // the failed report.
                    Timber.e(e, "Event streams: reporting $event failed")
                }
            }
            .map<Any> { it }
    }

    /**
     * The events this module reports; each hands itself to the matching method of an [EventVisitor].
     */
    sealed class Event {
        /**
         * Every subclass passes itself to exactly one visitor method.
         */
        abstract fun accept(visitor: EventVisitor)

        /** A playback event of the content or of an ad. */
        class PlaybackEvent(
            override val type: PlaybackEventSchema.PlaybackEventType,
            private val attributes: EventSchema,
            private val inAd: Boolean,
            private val paused: Boolean,
            private val fullScreen: Boolean?,
            private val plannedAds: Int,
            private val videoStartTime: Double? = null,
        ) : Event(), PlaybackEventSchema, EventSchema by attributes {
            // The tracker sets inAd from the location of the last snapshot, so this reports ad
            // while the playhead stands in an ad and content otherwise.
            override fun adType(): String = if (inAd) AD else CONTENT
            // The tracker passes paused, seeking or buffering combined, so this is also true
            // during a seek or a buffer.
            override fun isPaused(): Boolean = paused
            // The tracker gives true on a TV form factor and null elsewhere, never false.
            override fun fullScreen(): Boolean? = fullScreen
            // Only the START event carries a value: the clock time from the request to the first
            // start.
            override fun videoStartTime(): Double? = videoStartTime
            override fun plannedAds(): Int = plannedAds
            override fun accept(visitor: EventVisitor) = visitor.onError(this)
            override fun toString(): String = "playback $type at $streamPosition"
        }

        /** A chapter started, completed or was skipped. */
        class ChapterEvent(
            override val type: StreamEndEvent.ChapterEventType,
            private val attributes: EventSchema,
            private val chapterIndex: Int,
            private val chapter: Chapter,
        ) : Event(), StreamEndEvent, EventSchema by attributes {
            /**
             * Chapters lie in the content, so their events always report content.
             */
            override fun adType(): String = CONTENT
            override fun chapterIndex(): Int = chapterIndex
            override fun chapterDuration(): Duration = chapter.duration
            override fun accept(visitor: EventVisitor) = visitor.onStreamEnd(this)
            override fun toString(): String = "chapter $chapterIndex $type at $streamPosition"
        }

        /** An ad break started or completed. */
        class AdBreakEvent(
            override val type: AdClickEvent.BreakEventType,
            private val attributes: EventSchema,
            private val adBreak: AdBreak,
            adBreakIndex: Int,
        ) : Event(), AdClickEvent, EventSchema by attributes, BreakAttributes by AdBreakModel(adBreak, adBreakIndex) {
            /**
             * The break's id serves as its title.
             */
            override fun breakTitle(): String? = adBreak.id
            override fun accept(visitor: EventVisitor) = visitor.onAdClick(this)
            override fun toString(): String = "ad break $breakIndex $type at $streamPosition"
        }

        /** An ad of a break started or completed. */
        class AdEvent(
            override val type: SessionEvent.AdEventType,
            private val attributes: EventSchema,
            private val ad: LinearAd,
            private val adBreak: AdBreak,
            override val adIndex: Int,
            adBreakIndex: Int,
        ) : Event(), SessionEvent, EventSchema by attributes, BreakAttributes by AdBreakModel(adBreak, adBreakIndex),
            AdAttributes by AdDetails(ad) {
            /**
             * The pod timer of each ad event is that ad's own duration.
             */
            override val podTimer: Duration = ad.duration
            override fun adType(): String = ad.type.name
            override fun adTitle(): String? = ad.title
            /**
             * One marks the last ad of its break and zero any other; in a break of three ads, only
             * adIndex 2 reports 1.
             */
            override fun adFlags(): Int = if (adIndex == adBreak.ads.lastIndex) 1 else 0
            override fun accept(visitor: EventVisitor) = visitor.onSessionEvent(this)
            override fun toString(): String = "ad ${adSequence()}/$adCount of break $breakIndex $type at $streamPosition"
        }

        /** A beacon of an ad was sent or acknowledged. */
        class AdBeaconEvent(
            override val beaconType: BeaconSchema.BeaconType,
            override val deliveryStatus: BeaconSchema.DeliveryStatus,
            override val beaconUrl: String,
            val beaconIndex: Int,
            private val attributes: EventSchema,
            ad: LinearAd,
            adBreak: AdBreak,
            private val adBreakIndex: Int,
        ) : Event(), AdEndEvent, EventSchema by attributes, AdAttributes by AdDetails(ad) {
            /**
             * The break's type name and index describe where the beaconed ad sits.
             */
            override val breakType: String = adBreak.type.name
            override fun breakPosition(): Int = adBreakIndex
            override fun accept(visitor: EventVisitor) = visitor.onAdEnd(this)
            override fun toString(): String = "ad beacon $beaconType $deliveryStatus $beaconUrl"
        }

        /** A beacon of an ad break was sent or acknowledged. */
        class AdBreakBeaconEvent(
            override val beaconType: BeaconSchema.BeaconType,
            override val deliveryStatus: BeaconSchema.DeliveryStatus,
            override val beaconUrl: String,
            private val attributes: EventSchema,
            private val adBreak: AdBreak,
        ) : Event(), AdBreakStartEvent, EventSchema by attributes {
            /**
             * These describe the break the beacon belongs to: its type name and its duration.
             */
            override val breakType: String = adBreak.type.name
            override fun breakDuration(): Duration = adBreak.duration
            override fun accept(visitor: EventVisitor) = visitor.onAdBreakStart(this)
            override fun toString(): String = "ad break beacon $beaconType $deliveryStatus $beaconUrl"
        }

        /** A video view beacon of the content was sent or acknowledged. */
        class VideoViewBeaconEvent(
            override val deliveryStatus: BeaconSchema.DeliveryStatus,
            override val beaconUrl: String,
            private val attributes: EventSchema,
        ) : Event(), AdStartEvent, EventSchema by attributes {
            /**
             * Fixed to VIDEO_VIEW for every instance of this class.
             */
            override val beaconType: BeaconSchema.BeaconType = BeaconSchema.BeaconType.VIDEO_VIEW
            override fun accept(visitor: EventVisitor) = visitor.onAdStart(this)
            override fun toString(): String = "video view beacon $deliveryStatus $beaconUrl"
        }

        /** A step of the video player around the request of a stream. */
        class VideoPlayerEvent(
            override val eventName: PlayheadEvent.EventName,
            override val videoId: String,
            override val clientStreamType: String,
            override val streamType: StreamKind,
            override val startType: StartType,
            private val timestamp: Long,
        ) : Event(), PlayheadEvent {
            /**
             * The tracker stamps this with clock() when it builds the event.
             */
            override fun timestamp(): Long = timestamp
            override fun accept(visitor: EventVisitor) = visitor.onPlayhead(this)
            override fun toString(): String = "video player $eventName of $videoId"
        }

        /** An error of the stream or of a module. */
        class ErrorEvent(
            override val type: String,
            override val message: String?,
            private val code: String,
            private val timestamp: Long,
            override val name: String? = null,
        ) : Event(), StreamStartEvent {
            /**
             * The tracker passes the player error's code as a string, its reason as the message
             * and its type name as the name.
             */
            override fun errorCode(): String = code
            override fun timestamp(): Long = timestamp
            override fun accept(visitor: EventVisitor) = visitor.onStreamStart(this)
            override fun toString(): String = "error $type $code: $message"
        }
    }

    /** What stream events report of an ad; the ad model has its id and title. */
    private class AdDetails(ad: LinearAd) : AdAttributes {
        /**
         * Ids and titles come from the ad. The non-null fields fall back to an empty string, the
         * nullable ones keep null, and the creative, third-party creative and campaign ids are
         * always null.
         */
        override val assetId: String = ad.id.orEmpty()
        override val adId: String? = ad.id
        override val adDescription: String = ad.title.orEmpty()
        override val creativeName: String? = ad.title
        override val creativeId: String? = null
        override val thirdPartyCreativeId: String? = null
        override val campaignId: String? = null
    }

    /**
     * The state of the current stream, turning each coordinator event into the stream events it
     * causes.
     */
    private inner class StreamTracker {
        /**
         * Clock value at the last StreamEvent.Start; the START playback event measures its start
         * time from it.
         */
        private var requestTime = 0L
        /**
         * Volatile because the beacon path reads it through session(), possibly on another thread
         * than the coordinator path that writes it. Null means no stream is loaded, and onEvent
         * then drops playback events.
         */
        @Volatile private var session: CoordinatorEventData? = null
        /**
         * Number of ads known for the loaded stream, reported with every playback event; zero
         * unless the stream is on demand.
         */
        private var plannedAds = 0
        /**
         * Set by the first Started after a load. Pause, seek, buffer and heartbeat events are
         * reported only once it is set.
         */
        private var started = false
        /**
         * These three mark an open pause, seek or buffer. Each one stops a second start event of
         * its kind until the matching stop clears it.
         */
        private var paused = false
        private var seeking = false
        private var buffering = false
        /**
         * Set when the stream completes or exits; onEvent then drops every playback event until
         * the next stream request resets it.
         */
        private var ended = false
        /**
         * The open chapter, break and ad, each with its index; null when none is open. The end and
         * skip events are built from them.
         */
        private var chapter: IndexedValue<Chapter>? = null
        private var adBreak: IndexedValue<AdBreak>? = null
        private var ad: IndexedValue<LinearAd>? = null
        /**
         * Stream position the heartbeat counts from; it restarts at a start, at a seek's landing
         * and at a break's edges. Null keeps the heartbeat silent.
         */
        private var lastHeartbeat: MediaPosition? = null
        /**
         * Position and location from the last snapshot event; every event built afterwards reports
         * them.
         */
        private var playhead: PlaybackPosition = PlaybackPosition.EMPTY
        private var location: AdPlaybackPosition = AdPlaybackPosition.NoPosition
        private val inAd: Boolean
            get() = location is AdPlaybackPosition.InAd

        /** The session of the loaded stream, null before one is loaded. */
        fun session(): CoordinatorEventData? = session

        /**
         * Updates the playhead from snapshots before dispatching, so the events built for that
         * same snapshot already carry the new position. Stream events are handled whatever the
         * session state. Other events produce nothing before the metadata loads or after the
         * stream ended. For example, a tick that arrives before LoadedMetadata returns an empty
         * list.
         */
        fun onEvent(event: PlayerEvent): List<Event> {
            if (event is PlaybackSnapshot) {
                playhead = event.progress
                location = event.state.location
            }
            return when (event) {
                is StreamEvent -> onStreamEvent(event)
                is LoadedMetadata -> {
                    session = event.data
                    // Only the ads of an on-demand timeline are known in advance.
                    plannedAds = if (event.streamType == StreamType.VOD) {
                        // Sums the ads of every break: breaks of 2 and 3 ads give 5. A missing
                        // response or missing break list gives 0.
                        event.playbackResponse?.adBreaks?.sumOf { it.ads.size } ?: 0
                    } else {
                        0
                    }
                    // Loading the metadata reports nothing by itself.
                    emptyList()
                }
                else -> if (session == null || ended) emptyList() else onPlaybackEvent(event)
            }
        }

        private fun onStreamEvent(event: StreamEvent): List<Event> {
            val request = event.request
            // Stamps each video player event with clock() when it is built, and maps the request's
            // stream and start types to the reported ones.
            fun videoPlayer(name: PlayheadEvent.EventName) = Event.VideoPlayerEvent(
                name, request.videoId, request.playbackId, request.streamType.toStreamType(),
                request.playbackStartType.toStartType(), clock()
            )
            return when (event) {
                is StreamEvent.Start -> {
                    // Clears the previous stream's state first, so its flags and open items cannot
                    // leak into the new one. The null session then holds back playback events
                    // until the new metadata loads.
                    reset()
                    requestTime = clock()
                    listOf(videoPlayer(PlayheadEvent.EventName.STREAM_INITIATE))
                }
                is StreamEvent.Request -> listOf(videoPlayer(PlayheadEvent.EventName.CAST_SUCCESS))
                is StreamEvent.Exit -> listOf(videoPlayer(PlayheadEvent.EventName.EXIT_BEFORE_START))
                is StreamEvent.Error -> listOf(
                    Event.ErrorEvent(
                        PLAYBACK_ERROR_TYPE, event.playerError.reason, event.playerError.code.toString(), clock(),
                        event.playerError.type.name
                    )
                )
                is StreamEvent.ContentMetadataRequest -> emptyList()
            }
        }

        /**
         * Returns every field except requestTime to its initial value; the caller sets requestTime
         * right after.
         */
        private fun reset() {
            session = null
            plannedAds = 0
            started = false
            paused = false
            seeking = false
            buffering = false
            ended = false
            chapter = null
            adBreak = null
            ad = null
            lastHeartbeat = null
            playhead = PlaybackPosition.EMPTY
            location = AdPlaybackPosition.NoPosition
        }

        /**
         * Ties each coordinator event to its report events. The guards keep start and stop events
         * paired, so repeated pauses, seeks or buffers report only their first occurrence.
         */
        private fun onPlaybackEvent(event: PlayerEvent): List<Event> = when (event) {
            is LifecycleEvents.Started -> onStarted()
            is LifecycleEvents.Loading ->
                if (started && !buffering && !seeking) {
                    // Buffering counts only after the first start and outside a seek; it stays
                    // open until the next Started closes it.
                    buffering = true
                    listOf(playback(PlaybackEventSchema.PlaybackEventType.BUFFER_START))
                } else emptyList()
            is LifecycleEvents.Stopped -> onStopped(event.state)
            is PlayheadEvents.PlayheadPaused ->
                if (started && !paused) {
                    // The pause stays open until the next Started, which reports its stop and a
                    // resume.
                    paused = true
                    listOf(playback(PlaybackEventSchema.PlaybackEventType.PAUSE_START))
                } else emptyList()
            is PlayheadEvents.PlayheadReset ->
                if (started && !seeking) {
                    // The seek stays open until PlayheadSeeked; the heartbeat is silent meanwhile.
                    seeking = true
                    listOf(playback(PlaybackEventSchema.PlaybackEventType.SEEK_START))
                } else emptyList()
            is PlayheadEvents.PlayheadSeeked -> onSeeked()
            is PlayheadEvents.PlayheadTick, is PlayheadEvents.PlayheadProgress -> heartbeat()
            is ChapterEvents.ChapterStarted -> {
                // A new chapter first completes the one still open, so in the list COMPLETE comes
                // before START.
                val events = listOfNotNull(endChapter(StreamEndEvent.ChapterEventType.COMPLETE))
                chapter = IndexedValue(event.chapterIndex, event.chapter)
                events + Event.ChapterEvent(StreamEndEvent.ChapterEventType.START, attributes(), event.chapterIndex, event.chapter)
            }
            is AdBreakEvent.AdPodStarted -> {
                // An ad break completes the open chapter. No chapter is open during the break, so
                // only a later chapter start or a seek's landing opens one again.
                val events = listOfNotNull(endChapter(StreamEndEvent.ChapterEventType.COMPLETE))
                adBreak = IndexedValue(event.adBreakIndex, event.adBreak)
                // The heartbeat restarts with the break's step at its edges.
                lastHeartbeat = playhead.streamPosition
                events + Event.AdBreakEvent(AdClickEvent.BreakEventType.START, attributes(), event.adBreak, event.adBreakIndex)
            }
            is AdBreakEvent.AdPodEnded -> {
                // The open ad must be completed before adBreak is cleared, because endAd needs the
                // break. The ad's COMPLETE then comes before the break's.
                val events = listOfNotNull(endAd())
                adBreak = null
                // The heartbeat restarts with the break's step at its edges.
                lastHeartbeat = playhead.streamPosition
                events + Event.AdBreakEvent(AdClickEvent.BreakEventType.COMPLETE, attributes(), event.adBreak, event.adBreakIndex)
            }
            is AdEvent.AdEnded -> listOfNotNull(endAd())
            is AdEvent.AdStarted -> {
                // An ad start first completes a previous ad still open, so COMPLETE comes before
                // the new START.
                val events = listOfNotNull(endAd())
                ad = IndexedValue(event.adIndex, event.ad)
                events + Event.AdEvent(
                    SessionEvent.AdEventType.START, attributes(), event.ad, event.adBreak, event.adIndex, event.adBreakIndex
                )
            }
            else -> emptyList()
        }

        /**
         * The first Started of a stream reports START with the clock time since the request: with
         * requestTime 1000 and clock 3500, it carries 2500.0. A later Started closes an open
         * buffer, reporting BUFFER_STOP, and then an open pause, reporting PAUSE_STOP and RESUME.
         */
        private fun onStarted(): List<Event> {
            if (!started) {
                started = true
                paused = false
                lastHeartbeat = playhead.streamPosition
                val startTime = (clock() - requestTime).toDouble()
                return listOf(playback(PlaybackEventSchema.PlaybackEventType.START, startTime))
            }
            val events = mutableListOf<Event>()
            if (buffering) {
                // Cleared before the stop event is built, so that event is not flagged as paused
                // because of the buffer itself.
                buffering = false
                events += playback(PlaybackEventSchema.PlaybackEventType.BUFFER_STOP)
            }
            if (paused) {
                // Cleared first for the same reason, so PAUSE_STOP and RESUME are not flagged as
                // paused by the pause just ending.
                paused = false
                events += playback(PlaybackEventSchema.PlaybackEventType.PAUSE_STOP)
                events += playback(PlaybackEventSchema.PlaybackEventType.RESUME)
            }
            return events
        }

        /**
         * Only a completed or an exiting state ends the stream; any other stopped state reports
         * nothing and leaves the stream open.
         */
        private fun onStopped(state: PlayerState): List<Event> {
            val type = when (state) {
                is PlayerState.CompletedState -> PlaybackEventSchema.PlaybackEventType.COMPLETE
                is PlayerState.ExitingState -> PlaybackEventSchema.PlaybackEventType.STOP
                else -> return emptyList()
            }
            // The end of the stream also ends the ad and chapter under way.
            val events = listOfNotNull(
                endAd(),
                endChapter(StreamEndEvent.ChapterEventType.COMPLETE),
                playback(type)
            )
            // Set after the events are built, so those final events still go out, while every
            // later playback event is dropped.
            ended = true
            return events
        }

        /**
         * A Seeked without an open seek is ignored. The heartbeat restarts at the landing
         * position.
         */
        private fun onSeeked(): List<Event> {
            if (!seeking) return emptyList()
            seeking = false
            lastHeartbeat = playhead.streamPosition
            val events = mutableListOf<Event>(playback(PlaybackEventSchema.PlaybackEventType.SEEK_STOP))
            // A seek out of the chapter under way skips the rest of it.
            val current = chapter
            // A local copy of the field, so that the InChapter smart cast holds. If chapter 2 is
            // open and the seek lands in chapter 4, the list is SKIP of 2, SEEK_STOP, START of 4.
            // A landing inside chapter 2 gives SEEK_STOP alone, and a landing in an ad gives SKIP
            // and SEEK_STOP.
            val location = location
            if (current != null && !(location is AdPlaybackPosition.InChapter && location.chapterIndex == current.index)) {
                // Put at the front so that the skip comes before SEEK_STOP.
                events.add(0, Event.ChapterEvent(StreamEndEvent.ChapterEventType.SKIP, attributes(), current.index, current.value))
                chapter = null
            }
            // A seek into another chapter starts it where the seek landed.
            if (chapter == null && location is AdPlaybackPosition.InChapter) {
                chapter = IndexedValue(location.chapterIndex, location.chapter)
                events += Event.ChapterEvent(StreamEndEvent.ChapterEventType.START, attributes(), location.chapterIndex, location.chapter)
            }
            return events
        }

        /**
         * Reports PROGRESS once the playhead has moved a full step past the last heartbeat. The
         * step is adHeartbeat in an ad and contentHeartbeat otherwise. With a 10000 step and last
         * at 20000, a playhead at 29999 gives nothing, while one at 30000 reports and moves last
         * to 30000. Nothing is reported before the start, or during a pause or a seek.
         */
        private fun heartbeat(): List<Event> {
            val last = lastHeartbeat
            if (!started || paused || seeking || last == null) return emptyList()
            val step = if (inAd) adHeartbeat else contentHeartbeat
            if (playhead.streamPosition - last < step) return emptyList()
            lastHeartbeat = playhead.streamPosition
            return listOf(playback(PlaybackEventSchema.PlaybackEventType.PROGRESS))
        }

        /**
         * Clears the open chapter and reports it with the current playhead; with none open it
         * returns null and nothing is added.
         */
        private fun endChapter(type: StreamEndEvent.ChapterEventType): Event? {
            val current = chapter ?: return null
            chapter = null
            return Event.ChapterEvent(type, attributes(), current.index, current.value)
        }

        /**
         * Needs both an open ad and an open break. With either missing it returns null, and an ad
         * with no open break stays set.
         */
        private fun endAd(): Event? {
            val current = ad ?: return null
            val currentBreak = adBreak ?: return null
            ad = null
            return Event.AdEvent(
                SessionEvent.AdEventType.COMPLETE, attributes(), current.value, currentBreak.value, current.index,
                currentBreak.index
            )
        }

        /**
         * Takes the attributes, the location, the full-screen flag and the planned ad count as
         * they stand at this call.
         */
        private fun playback(type: PlaybackEventSchema.PlaybackEventType, videoStartTime: Double? = null) =
            Event.PlaybackEvent(
                type, attributes(), inAd, paused || seeking || buffering, fullScreen(), plannedAds, videoStartTime
            )

        /**
         * True only on the Android TV form factor; elsewhere null rather than false.
         */
        private fun fullScreen(): Boolean? = if (deviceType.formFactor == Platform.AndroidTvPlatform.FORM_FACTOR) true else null

        /**
         * checkNotNull throws when no session is loaded. Every caller is reached only through
         * onPlaybackEvent, which onEvent calls only with a session set.
         */
        private fun attributes(): EventSchema =
            EventAttributes(checkNotNull(session), playhead)
    }

    /**
     * AD and CONTENT are the values adType reports; PLAYBACK_ERROR_TYPE is the type of stream
     * error events.
     */
    private companion object {
        const val AD = "ad"
        const val CONTENT = "content"
        const val PLAYBACK_ERROR_TYPE = "playback"
    }
}

/**
 * The stream and playhead attributes of one event: the session of the stream and where the
 * playhead stood, with its wall clock.
 */
internal class EventAttributes(session: CoordinatorEventData, playhead: PlaybackPosition) :
    EventSchema, PlaybackAttributes by PlaybackStreamModel(session, StreamTime.of(playhead))
