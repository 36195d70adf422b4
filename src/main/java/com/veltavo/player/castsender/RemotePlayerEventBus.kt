/*
 * Turns the cast layer's state and events into the player-facing session-state, remote-player and
 * track streams of CastEventConsumer. The constructor subscribes to the interactor's cast state
 * and cast events, maps each one to its player-side counterpart, and pushes the result into a
 * subject. A playback-session start subscribes to the four track streams, and a session
 * termination drops those subscriptions, so track events arrive only between those two events.
 * Every output is a BehaviorSubject exposed through hide(), so a late subscriber gets the latest
 * value. destroy() clears the subscriptions held in both containers.
 */
package com.veltavo.player.castsender

import com.veltavo.player.cast.CastAvailableAudioTracksChangeEvent
import com.veltavo.player.cast.CastAvailableTextTracksChangeEvent
import com.veltavo.player.cast.CastEventConsumer
import com.veltavo.player.cast.CastRemotePlayerEvent
import com.veltavo.player.cast.CastSelectedAudioTrackChangeEvent
import com.veltavo.player.cast.CastSelectedTextTrackChangeEvent
import com.veltavo.player.cast.SessionStateEvent
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.cast.state.CastState
import com.veltavo.player.cast.utils.log.CLogger
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.tracks.Track

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class RemotePlayerEventBus(private val castInteractor: CastInteractor) : CastEventConsumer {
    /**
     * Raw position from the latest position-updated event, zero or negative values included,
     * unlike the progress event, which maps those to -1. Only the event handler writes it.
     */
    internal var lastReportedPositionMs: Long = 0L
        private set
    /**
     * Last positive duration that was published. The position handler compares against it so a
     * duration event is sent only when the value changes.
     */
    private var durationMs: Long = 0
    /**
     * Holds the cast-event subscription made in init. destroy() clears it.
     */
    private val compositeDisposable = CompositeDisposable()

    // Track subscriptions of the current cast session, cleared when the session terminates
    private val castTrackEventDisposable = CompositeDisposable()

    /**
     * Set by buffering and loading events. While it is set, the next pause or play event emits
     * BufferingEnd before its own event and clears the flag.
     */
    private var isBuffering = false
    /**
     * Result of the when branch for cast events with no mapping. The lambda is returned there,
     * never invoked, so nothing is emitted.
     */
    private val noOp = { }

    /**
     * The default value gives subscribers a state before the interactor reports one. The
     * cast-state chain subscribes this subject directly, so a completion or error on that chain is
     * forwarded to it too.
     */
    private val sessionStatePublisher: BehaviorSubject<SessionStateEvent> = BehaviorSubject.createDefault(SessionStateEvent.NoDevicesAvailable())
    override val sessionStateObservable: Observable<SessionStateEvent> = sessionStatePublisher.hide()

    /**
     * No default value, so subscribers receive nothing until the first mapped event, then always
     * the latest one replayed.
     */
    private val castRemotePlayerEventSubject: BehaviorSubject<CastRemotePlayerEvent> = BehaviorSubject.create()
    override val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent> =
        castRemotePlayerEventSubject.hide()

    /**
     * The track subjects are fed only while track subscriptions are active. Clearing those
     * subscriptions does not reset the subjects, so they keep replaying the last value.
     */
    private val castAvailableAudioTracksSubject: BehaviorSubject<CastAvailableAudioTracksChangeEvent> = BehaviorSubject.create()
    override val castAvailableAudioTracksObservable: Observable<CastAvailableAudioTracksChangeEvent> = castAvailableAudioTracksSubject.hide()

    private val castAvailableTextTracksSubject: BehaviorSubject<CastAvailableTextTracksChangeEvent> = BehaviorSubject.create()
    override val castAvailableTextTracksObservable: Observable<CastAvailableTextTracksChangeEvent> = castAvailableTextTracksSubject.hide()

    private val castSelectedTextTrackChangeSubject: BehaviorSubject<CastSelectedTextTrackChangeEvent> = BehaviorSubject.create()
    override val castSelectedTextTrackObservable: Observable<CastSelectedTextTrackChangeEvent> = castSelectedTextTrackChangeSubject.hide()

    private val castSelectedAudioTrackChangeSubject: BehaviorSubject<CastSelectedAudioTrackChangeEvent> = BehaviorSubject.create()
    override val castSelectedAudioTrackObservable: Observable<CastSelectedAudioTrackChangeEvent> = castSelectedAudioTrackChangeSubject.hide()

    private var contentMetadata: ContentMetadata? = null

    init {
        // Duplicates are dropped before mapping, so Unknown followed by NoDevices still emits
        // NoDevicesAvailable twice, since both map to it.
        castInteractor.observeCastState()
            .distinctUntilChanged()
            .map { castState: CastState ->
                val sessionStateEvent = when (castState) {
                    CastState.Unknown, CastState.NoDevices -> SessionStateEvent.NoDevicesAvailable()
                    CastState.NotConnected -> SessionStateEvent.NotConnected()
                    CastState.Connecting -> SessionStateEvent.Connecting()
                    CastState.Connected -> SessionStateEvent.Connected()
                }
                sessionStateEvent
            }
            .subscribe(sessionStatePublisher)

        // Handled on the Android main thread, where isBuffering, durationMs and
        // lastReportedPositionMs are all read and written.
        val eventsDisposable = castInteractor.observeCastEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { castEvent ->
                when (castEvent) {
                    is CastEvent.CastSessionStarted -> {
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemoteSessionStarted(
                                castEvent.deviceName
                            )
                        )
                    }
                    is CastEvent.CastPlaybackSessionStart -> {
                        // Track subscriptions are made before the start event is published.
                        observeCastTrackEvents()
                        // Carries whatever updateContentMetadata stored last, or null if it was
                        // never called.
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemotePlaybackSessionStart(
                                castEvent.deviceName,
                                this.contentMetadata
                            )
                        )
                    }
                    is CastEvent.CastSessionTerminated -> {
                        // clear() disposes the track subscriptions but leaves the container
                        // usable, so the next playback-session start can add to it again.
                        clearCastTrackEvents()
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemoteSessionTerminated(
                                castEvent.lastCastPositionMs
                            )
                        )
                    }
                    is CastEvent.CastPlaybackPaused -> {
                        // Example: buffering, then paused, emits BufferingStart, BufferingEnd,
                        // Paused. Paused without prior buffering emits only Paused.
                        if (isBuffering) {
                            isBuffering = false
                            castRemotePlayerEventSubject.onNext(CastRemotePlayerEvent.CastRemoteBufferingEnd)
                        }
                        castRemotePlayerEventSubject.onNext(CastRemotePlayerEvent.CastRemotePaused)
                    }
                    is CastEvent.CastPlaybackPlaying -> {
                        if (isBuffering) {
                            isBuffering = false
                            castRemotePlayerEventSubject.onNext(CastRemotePlayerEvent.CastRemoteBufferingEnd)
                        }
                        castRemotePlayerEventSubject.onNext(CastRemotePlayerEvent.CastRemotePlaying)
                    }
                    is CastEvent.CastPlaybackBuffering -> {
                        // Repeated buffering or loading events each emit BufferingStart again,
                        // with no BufferingEnd in between.
                        castRemotePlayerEventSubject.onNext(CastRemotePlayerEvent.CastRemoteBufferingStart)
                        isBuffering = true
                    }
                    is CastEvent.CastPlaybackLoading -> {
                        castRemotePlayerEventSubject.onNext(CastRemotePlayerEvent.CastRemoteBufferingStart)
                        isBuffering = true
                    }
                    is CastEvent.CastPlaybackPositionUpdated -> {
                        lastReportedPositionMs = castEvent.positionMs
                        val currentPositionMs =
                            if (castEvent.positionMs > 0) { castEvent.positionMs } else { -1 }
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemotePlaybackProgress(
                                currentPositionMs,
                                currentPositionMs,
                                0
                            )
                        )
                        // Example: stored 0, event 600000 emits a duration event and stores it. A
                        // second 600000 is skipped, and 0 or -1 is skipped, keeping the stored
                        // value.
                        if (durationMs != castEvent.durationMs && castEvent.durationMs > 0) {
                            durationMs = castEvent.durationMs
                            castRemotePlayerEventSubject.onNext(
                                CastRemotePlayerEvent.CastRemotePlaybackDuration(
                                    castEvent.durationMs
                                )
                            )
                        }

                    }
                    is CastEvent.CastPlaybackCompleted -> castRemotePlayerEventSubject.onNext(
                        CastRemotePlayerEvent.CastRemotePlaybackCompleted
                    )
                    is CastEvent.CastIdleFinished -> castRemotePlayerEventSubject.onNext(
                        CastRemotePlayerEvent.CastRemotePlayerIdle
                    )
                    is CastEvent.CastReceiverError -> castRemotePlayerEventSubject.onNext(
                        CastRemotePlayerEvent.CastRemotePlayerError
                    )
                    else -> noOp
                }
            }
        eventsDisposable.addTo(compositeDisposable)
    }

    private fun clearCastTrackEvents() {
        castTrackEventDisposable.clear()
    }

    /**
     * None of these subscriptions uses observeOn, so their handlers run on whichever thread the
     * interactor's streams emit on.
     */
    private fun observeCastTrackEvents() {
        //Available audio tracks
        val availableAudioTrackDisposable = castInteractor.observeAvailableAudioTracks.subscribe { availableCastTracks ->
            val availableAudioTracks = availableCastTracks.mapNotNull { castTrack ->
                Track.fromCastTrack(castTrackToConvert = castTrack, Track.TrackType.AUDIO)
            }
            CLogger.d("Available cast audio tracks: $availableAudioTracks")
            // mapNotNull drops tracks that fromCastTrack cannot convert, and filterIsInstance
            // keeps only audio tracks. An empty list is still published.
            castAvailableAudioTracksSubject.onNext(CastAvailableAudioTracksChangeEvent(availableAudioTracks.filterIsInstance<Track.AudioTrack>()))
        }
        availableAudioTrackDisposable.addTo(castTrackEventDisposable)

        //Selected audio track
        val selectedTrackDisposable = castInteractor.observeCurrentAudioTrack.subscribe { castTrack ->
            val audioTrack =
                Track.fromCastTrack(castTrackToConvert = castTrack, Track.TrackType.AUDIO) as Track.AudioTrack?
            CLogger.d("Cast selected audio track: $audioTrack")
            // The nullable cast lets a null conversion through, published as an event with no
            // selected audio track.
            castSelectedAudioTrackChangeSubject.onNext(CastSelectedAudioTrackChangeEvent(audioTrack))
        }
        selectedTrackDisposable.addTo(castTrackEventDisposable)

        // cast text tracks
        val availableTextTrackDisposable = castInteractor.observeAvailableCaptionTracks.subscribe { availableCastTracks ->
            val availableTextTracks = availableCastTracks.mapNotNull { castTrack ->
                Track.fromCastTrack(
                    castTrackToConvert = castTrack,
                    Track.TrackType.CAPTION
                )
            }
            CLogger.d("Available cast text tracks: $availableTextTracks")
            // Same conversion as the audio list, but with the CAPTION type and keeping only
            // TextTrack instances.
            castAvailableTextTracksSubject.onNext(CastAvailableTextTracksChangeEvent(availableTextTracks.filterIsInstance<Track.TextTrack>()))
        }
        availableTextTrackDisposable.addTo(castTrackEventDisposable)

        //Cast selected text track
        val selectedTextTrackDisposable = castInteractor.observeSelectedCaptionTrack.subscribe { castTrack ->
            val textTrack =
                Track.fromCastTrack(castTrackToConvert = castTrack, Track.TrackType.CAPTION) as Track.TextTrack?
            CLogger.d("Cast selected text track: $textTrack")
            // A null conversion is published as an event with no selected text track.
            castSelectedTextTrackChangeSubject.onNext(CastSelectedTextTrackChangeEvent(textTrack))
        }
        selectedTextTrackDisposable.addTo(castTrackEventDisposable)
    }

    /**
     * Clears the track subscriptions, then the cast-event subscription. The subjects are not
     * completed, so existing subscribers keep their last values and get no terminal event.
     */
    fun destroy() {
        castTrackEventDisposable.clear()
        compositeDisposable.clear()
    }

    /**
     * The stored value is read only when a playback-session start event arrives, so it must be set
     * before then to be carried by that event.
     */
    internal fun updateContentMetadata(contentMetadata: ContentMetadata) {
        this.contentMetadata = contentMetadata
    }

}
