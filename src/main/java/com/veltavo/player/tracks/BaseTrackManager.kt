/*
 * Keeps one track type's list of available tracks and its current selection in two replaying
 * subjects. The data comes either from the local player's track-change events or from cast
 * observables. initialize picks the source by whether casting is active, then switches on cast
 * session start and termination events, clearing the other source's subscriptions each time. Every
 * non-empty track list goes through a selection strategy and ends in selectTrack. Stream info from
 * playback events splits content into periods whose track sets filter the player's tracks by
 * content position. Nothing flows until initialize runs, and release drops the period state and
 * all subscriptions.
 */
package com.veltavo.player.tracks

import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.exoplayer.TracksChangedSource
import com.veltavo.player.exoplayer.LanguageMapper
import com.veltavo.player.pref.TrackPreferences
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

internal abstract class BaseTrackManager(
    val type: Track.TrackType,
    private val exoTrackReporterContract: TracksChangedSource,
    private val castInteractor: CastInteractor,
    val trackSelector: TrackSelectionStrategy,
    private val trackSelectorWrapper: TrackSelectionController,
    private val eventConsumer: PlayerEventObservables,
    private val exoPlayerTrackLanguageStore: LanguageMapper,
    playerUserPreferenceManager: TrackPreferences
) : InternalTrackManager {

    private var streamInfo: StreamInfo? = null
    /**
     * Null means no stream periods are known. Selection then uses the V1 arguments, and the
     * player's own selected track is published.
     */
    private var periods: List<StreamInfoPeriod>? = null
    private var currentPeriod: StreamInfoPeriod? = null
    /**
     * The last local event is kept so that fallback stream info can republish tracks without
     * waiting for a new player event.
     */
    private var tracksChangedEvent: TracksChangedSource.TracksChangedEvent? = null
    private var useHlsManifestLabels: Boolean = false
    var initialized = false
        private set
    open var mode: InternalTrackManager.Mode = InternalTrackManager.Mode.LOCAL

    /**
     * These subscriptions live until release, while the local and cast sets below are swapped on
     * each mode change.
     */
    val generalSubscriptions = CompositeDisposable()
    private val localSubscriptions = CompositeDisposable()
    private val castSubscriptions = CompositeDisposable()

    /**
     * The subject replays the latest list to late subscribers, and the subscriber added in
     * initialize turns each non-empty list into an automatic selection.
     */
    final override val tracksSubject: io.reactivex.subjects.BehaviorSubject<List<Track>> = io.reactivex.subjects.BehaviorSubject.create()
    final override val selectedTrackSubject: io.reactivex.subjects.BehaviorSubject<TrackChange> = io.reactivex.subjects.BehaviorSubject.create()

    private val logTag = javaClass.simpleName
    open val isHlsManifestLabels: Boolean
        get() = useHlsManifestLabels

    abstract fun observeCastTracks(): Observable<List<CastTrack>>
    abstract fun observeSelectedCastTrack(): Observable<CastTrack>
    abstract fun createStreamInfoPeriod(streamInfoPeriod: StreamInfo.Period): StreamInfoPeriod
    abstract fun getPreferredLanguages(): List<String>
    abstract fun getIsSelectionRequired(): Boolean
    abstract fun createTrack(
        language: String,
        label: String,
        hasAccessibilityFeatures: Boolean
    ): Track
    abstract fun getIsAccessibilityEnabled(): Boolean
    abstract val userPreferenceManager: TrackPreferences

    /** Clears the selection of this type; the text manager also turns captions off. */
    open fun deselectTrack(isUserSelection: Boolean) {
        selectedTrackSubject.onNext(TrackChange(null, isUserSelection))
    }

    /**
     * Ads never map to a period. Live content needs exactly one period. Otherwise the lookup is
     * half-open, so with periods [0, 10000) and [10000, 20000), position 10000 picks the second.
     */
    private fun findPeriodForEvent(tracksChangedEvent: TracksChangedSource.TracksChangedEvent): StreamInfoPeriod? {
        if (tracksChangedEvent.isInAd) {
            return null
        }

        if (streamInfo?.streamMode?.isLiveContent == true) {
            return if (periods?.size == 1) {
                periods?.first()
            } else {
                PlayerLogger.warnWithTag(logTag, "TrackManager - StreamInfoPeriods for live content is: ${periods?.size}")
                null
            }
        }

        return periods?.firstOrNull { period ->
            tracksChangedEvent.contentPositionMs in period.startPositionMs until period.endPositionMs
        }
    }

    /**
     * With periods, only the last preferred language is wrapped as a placeholder track for V2. For
     * example, preferred ["fr", "en"] gives "en". Without periods, V1 gets the whole list and the
     * accessibility flag.
     */
    private fun buildSelectionRequest(availableTracks: List<Track>): TrackSelectionStrategy.MatchingArguments {
        val preferredLanguages = getPreferredLanguages()
        val isAccessibilityEnabled = getIsAccessibilityEnabled()
        return if (hasStreamPeriods()) {
            val savedPreferredLanguage = preferredLanguages.lastOrNull()
            val language = savedPreferredLanguage?.let { createTrack(it, "Saved User Preference", isAccessibilityEnabled) }
            TrackSelectionStrategy.MatchingArguments.V2(type, availableTracks, language)
        } else {
            TrackSelectionStrategy.MatchingArguments.V1(type, availableTracks, preferredLanguages, isAccessibilityEnabled)
        }
    }

    private fun hasStreamPeriods() = periods != null

    /**
     * ExoPlayer may provide labels/languages that are not the same as the ones provided in the manifest.
     * To ensure exact match use this util function instead of Track.matches method.
     */
    private fun tracksMatch(manifestTrack: Track, streamInfoTrack: Track): Boolean {
        if (Track.TrackMatcher.matches(manifestTrack, streamInfoTrack)) {
            return true
        }

        // The player's language is mapped back to the manifest's value. If there is no mapping,
        // the exact-match failure stands.
        val originalLanguage = exoPlayerTrackLanguageStore.getManifestLanguage(manifestTrack.language) ?: return false
        val modifiedTrack = Track.TrackMatcher.withLanguage(manifestTrack, originalLanguage)
        return Track.TrackMatcher.matches(modifiedTrack, streamInfoTrack)
    }

    fun onCastSelectedTrackUpdated(track: CastTrack) {
        val selectedCastTrack = Track.fromCastTrack(track, type)
        // The flag only feeds the log line below; the converted track is emitted either way.
        val isEnabled = track != CastTrack.NONE
        PlayerLogger.debug("TrackManager - Cast selected track $type updated: $selectedCastTrack - enabled $isEnabled")
        selectedTrackSubject.emitTrackChange(selectedCastTrack, false)
    }

    private fun onCastTracksUpdated(tracks: List<CastTrack>) {
        // Cast tracks that cannot be converted are dropped. A non-empty result triggers automatic
        // selection through the subject.
        val castTracks = tracks.mapNotNull { Track.fromCastTrack(it, type) }
        PlayerLogger.debug("TrackManager - Cast $type tracks updated: $castTracks")
        tracksSubject.onNext(castTracks)
    }

    private fun onError(
        throwable: Throwable
    ) = PlayerLogger.errorWithTag(logTag, throwable)

    private fun onExoPlayerTracksChanged(tracksChangedEvent: TracksChangedSource.TracksChangedEvent) {
        this.tracksChangedEvent = tracksChangedEvent
        publishExoPlayerTracks()
    }

    private fun onTracksAvailable(tracks: List<Track>) {
        PlayerLogger.debug("TrackManager - New $type tracks are available: $tracks")
        // When this type needs no selection, a null id is passed, which clears the choice.
        val track = if (getIsSelectionRequired()) {
            val selectionRequest = buildSelectionRequest(tracks)
            trackSelector.selectTrack(selectionRequest)
        } else {
            null
        }

        PlayerLogger.debug("TrackManager - Selecting best matching $type track: $track")
        selectTrack(track?.id, false)
    }

    override fun initialize(useHlsManifestLabels: Boolean) {
        initialized = true
        PlayerLogger.debug("TrackManager - Initializing $type track manager")
        this.useHlsManifestLabels = useHlsManifestLabels
        if (castInteractor.isCasting()) {
            subscribeToCast()
        } else {
            subscribeToLocal()
        }

        // Empty lists are skipped, so an empty update never triggers a selection.
        tracksSubject.filter { it.isNotEmpty() }
            .subscribe { onTracksAvailable(it) }
            .addTo(generalSubscriptions)

        castInteractor.observeCastEvents()
            .filter { it is CastEvent.CastPlaybackSessionStart }
            .subscribe { subscribeToCast() }.addTo(generalSubscriptions)

        castInteractor.observeCastEvents()
            .filter { it is CastEvent.CastSessionTerminated }
            .subscribe { subscribeToLocal() }.addTo(generalSubscriptions)

        eventConsumer.playbackStateEventsObservable.subscribe { event ->
            when (event) {
                is PlayerEvent.PlaybackInfoResolutionEndEvent -> event.playable?.let {
                    setStreamInfo(it.getStreamInfo(StreamInfo.Type.PRIMARY))
                }
                is PlayerEvent.StreamInfoEvent -> {
                    // Fallback info can arrive after tracks were already published, so the stored
                    // event is replayed against the new periods at once.
                    if (event.streamInfo.type == StreamInfo.Type.FALLBACK) {
                        setStreamInfo(event.streamInfo)
                        publishExoPlayerTracks()
                    }
                }
                else -> Unit
            }
        }.addTo(generalSubscriptions)
    }

    open fun release() {
        PlayerLogger.debug("TrackManager - Releasing $type track manager")
        initialized = false
        periods = null
        currentPeriod = null
        // The subjects are not cleared and keep replaying their last values to subscribers.
        generalSubscriptions.clear()
        localSubscriptions.clear()
        castSubscriptions.clear()
    }

    open fun subscribeToCast() {
        // Local subscriptions are cleared first so that only the cast source feeds the subjects in
        // this mode.
        localSubscriptions.clear()
        mode = InternalTrackManager.Mode.CAST
        observeCastTracks().subscribe(::onCastTracksUpdated, ::onError).addTo(castSubscriptions)
        observeSelectedCastTrack().subscribe(::onCastSelectedTrackUpdated, ::onError).addTo(castSubscriptions)
        PlayerLogger.debug("TrackManager -  $type mode changed to CAST - subscriptions: ${castSubscriptions.size()}")
    }

    open fun subscribeToLocal() {
        // Cast subscriptions are cleared so that cast updates stop overwriting tracks from the
        // local player.
        castSubscriptions.clear()
        mode = InternalTrackManager.Mode.LOCAL
        exoTrackReporterContract.observeTracksChanged().subscribe(::onExoPlayerTracksChanged, ::onError).addTo(localSubscriptions)
        PlayerLogger.debug("TrackManager -  $type mode changed to LOCAL - subscriptions: ${localSubscriptions.size()}")
    }

    private fun publishExoPlayerTracks() {
        // Does nothing until the first local track event has been stored.
        val tracksChangedEvent = tracksChangedEvent ?: return
        currentPeriod = findPeriodForEvent(tracksChangedEvent)
        // The period's default track is passed on, or null outside any period, for example during
        // an ad.
        userPreferenceManager.setStreamTrack(currentPeriod?.defaultTrack, type)

        val availableTracks = trackSelectorWrapper
            .getAvailableTracks(type, tracksChangedEvent.tracks, isHlsManifestLabels)

        // Inside a period, the stream-info tracks that match some player track are kept, carrying
        // stream-info labels. If there is no period, or the period has no track set, the player's
        // list is used as is.
        val tracks = currentPeriod?.let { period ->
            period.tracks?.filter { streamInfoTrack -> availableTracks.any { tracksMatch(it, streamInfoTrack) } }
        } ?: availableTracks.toList()

        PlayerLogger.debug("TrackManager - ExoPlayer $type tracks updated: $tracks")
        tracksSubject.onNext(tracks)

        // With periods, selection comes only from the automatic selection triggered by the track
        // list. The player's current selection is not echoed.
        if (!hasStreamPeriods()) {
            val selectedTrack = trackSelectorWrapper.getSelectedTrack(type, tracksChangedEvent.tracks, isHlsManifestLabels)
            PlayerLogger.debug("TrackManager - ExoPlayer selected track $type updated: $selectedTrack")
            selectedTrackSubject.emitTrackChange(selectedTrack, false)
        }
    }

    private fun setStreamInfo(streamInfo: StreamInfo?) {
        // The periods are reset first, so null stream info or info without periods leaves none
        // behind.
        this.periods = null
        streamInfo?.run {
            this@BaseTrackManager.periods = this.periods?.map { createStreamInfoPeriod(it) }
        }
        this.streamInfo = streamInfo
        // Preferences learn whether period data exists for this stream.
        userPreferenceManager.setTracksAvailable(hasStreamPeriods())
    }

    /**
     * A content window with its default and allowed tracks. The end position is exclusive in the
     * period lookup.
     */
    data class StreamInfoPeriod(
        val startPositionMs: Long,
        val endPositionMs: Long,
        val defaultTrack: Track?,
        val tracks: Set<Track>?
    )
}
