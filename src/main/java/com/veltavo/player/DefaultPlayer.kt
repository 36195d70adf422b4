/*
 * Runs playback for one player. Each control call goes to the remote cast controller while
 * casting, and to the local ExoPlayerWrapper otherwise. A local load passes through an optional
 * interrupt callback, then user preferences, then loadContent, which asks the media item resolver
 * for an item. The resolved item comes back through the resolver's mediaItems stream, subscribed
 * in init, and prepareOrPlayMedia hands it to the wrapper. Playback state, progress and cast
 * events keep shared fields such as playbackPosition, autoPlay, streamMode and dvrEnabled up to
 * date, and reloads, lifecycle changes and cast handovers read them back. Many local calls throw
 * PlayerException once the dependency container has stopped.
 */
package com.veltavo.player

import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.core.PlaybackSource
import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.events.CastRemotePlayerEvent2 as CastRemotePlayerEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.ScrubActionEvent
import com.veltavo.player.common.events.PipStateChangedEvent
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.StopReason
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StartPosition
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.isDVREnabled
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.instrumentation.InstrumentationNoop
import com.veltavo.player.instrumentation.InstrumentationSource
import com.veltavo.player.playbackinfo.PlaybackInfoSource
import com.veltavo.player.pref.TrackPreferences
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.tracks.TrackSelectionCallback
import com.veltavo.player.utils.lifecycle.PlayerLifecycleAdapter
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import com.veltavo.player.utils.session.SessionInfo
import com.veltavo.player.volume.MuteControl

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.ofType

import java.util.concurrent.TimeUnit

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * When loadInterruptCallback is non-null, it runs before every local load and decides through its
 * PlaybackSource result whether loading goes on. When it is null, local loads go straight to
 * reading user preferences.
 */
internal class DefaultPlayer(

    private val exoPlayerWrapper: ExoPlayerWrapper,

    private val mediaItemResolver: PlaybackInfoSource,

    private val eventPublisher: PlayerEventListener,

    events: PlayerEventObservables,

    override val overlayEvents: OverlayEventsProvider,

    private val containerLifecycleManager: PlayerLifecycleAdapter,

    trackControls: TrackSelectionCallback,

    val volumeControls: MuteControl,

    private val castSenderController: RemotePlayer,

    private val playbackSessionIdProvider: SessionInfo,

    private val playerUserPreferenceManager: TrackPreferences,

    private val playerTimeConversionUtil: CastAwarePositionConverter,

    private val loadInterruptCallback: ((ContentMetadata) -> Single<PlaybackSource>)?

) : Player, PlayerLifecycleObserver, InstrumentationSource {

    override val events: PlayerEventObservables = events

    override val trackControls: TrackSelectionCallback = trackControls

    /**
     * Set when the app goes to the background. It is cleared by destroy and after a foreground
     * reload, and it gates whether a foreground entry reloads or just plays.
     */
    private var wasBackgrounded: Boolean = false

    /**
     * The item last handed to the wrapper. Non-null means a local item is loaded and must be
     * released before another load, a background release or an interrupt.
     */
    private var currentMediaItem: MediaItem? = null

    /**
     * The last loaded metadata. Releases keep it so that cast session start and end can load the
     * content again; only stop clears it.
     */
    private var currentMetadata: ContentMetadata? = null

    private var scrubTimer: Disposable? = null

    /**
     * Latched true by the first stopped or buffering event and reset only on a background release.
     * A background release reads the wrapper's position only when this is true.
     */
    private var hasStartedPlayback: Boolean = false

    /**
     * True while the last ErrorEvent is unhandled. It makes onForegroundEntered return early, and
     * clearErrorState resets it on each local load and reload.
     */
    private var inErrorState = false

    /**
     * Stays true until a PlaybackInfoResolutionEndEvent arrives. Together with a live stream mode,
     * a false value sends reloads to the live edge.
     */
    private var dvrEnabled: Boolean = true

    /**
     * The position the next prepared item starts from. Progress ticks, cast position events,
     * background releases and loadContent all write it.
     */
    private var playbackPosition: PlaybackPosition = PlaybackPosition.ContentPlaybackPosition(0)

    /**
     * The last play intent. load sets it from its argument, play sets it true and pause sets it
     * false. New items and cast handovers are prepared with it.
     */
    private var autoPlay: Boolean = true

    override val compositeDisposable = CompositeDisposable()

    /**
     * Holds the progress subscriptions, which loadContent clears at the start of each load.
     */
    private val progressDisposable = CompositeDisposable()

    /**
     * -1 means no scrub is in progress. Any other value is the scrub position in content time.
     */
    private var scrubPositionMs: Long = -1

    private var playbackStateEvent: PlaybackStateEvent = PlaybackStateEvent.IdleEvent()

    private var streamMode: StreamMode = StreamMode.Vod

    init {
        // Each resolved item starts a progress subscription and is then prepared, so
        // playbackPosition tracks the new item.
        mediaItemResolver.mediaItems
            .subscribe {
                observePlaybackProgress()
                PlayerLogger.debug("media resolved: $it")
                prepareOrPlayMedia(it)
            }
            .addTo(compositeDisposable)

        // Keeps the latest state event so that play and pause can skip their work after
        // PlayerCompletedEvent.
        events.playbackStateEventsObservable.subscribe { event ->
            playbackStateEvent = event
            updatePlaybackStarted(event)
            // dvrEnabled becomes true only when the resolved playable is non-null and reports DVR
            // enabled; a null playable gives false.
            when (event) {
                is PlaybackStateEvent.StreamInfoEvent -> streamMode = event.streamInfo.streamMode
                is PlaybackStateEvent.PlaybackInfoResolutionEndEvent -> dvrEnabled = event.playable?.isDVREnabled == true
                else -> Unit
            }
        }.addTo(compositeDisposable)


        events.castRemotePlayerEventObservable.subscribe { event ->
            when (event) {
                is CastRemotePlayerEvent.CastSessionStartedEvent -> {
                    // When a cast session starts, the current content is loaded again through
                    // load(), starting where the local player is. Casting is already active at
                    // this point, so it goes to the remote receiver with the last autoPlay value.
                    // The local player is released only after that.
                    val localPositionMs = (playbackPosition as? PlaybackPosition.ContentPlaybackPosition)?.positionMs
                    // Example: if the local playhead was saved as 42000 ms, the metadata is copied
                    // with StartPosition.Position(42000). A LiveEdgePosition gives a null ms, so
                    // the metadata is sent unchanged.
                    currentMetadata?.let { load(localPositionMs?.let { ms -> it.copy(startPosition = StartPosition.Position(ms)) } ?: it, autoPlay) }
                    releasePlayer()
                }
                is CastRemotePlayerEvent.CastPositionEvent -> {
                    // A null cast position keeps the previous playbackPosition.
                    playbackPosition = event.lastCastPositionMs?.let {
                        PlaybackPosition.ContentPlaybackPosition(it)
                    } ?: playbackPosition
                    // The session has ended: playback continues locally from that position.
                    if (currentMetadata != null) {
                        // reload resolves the content again locally, and prepareOrPlayMedia then
                        // writes playbackPosition into the new item, which carries the cast
                        // position over.
                        reload()
                    }
                }
                else -> Unit
            }
        }.addTo(compositeDisposable)

        // Registers this observer with the lifecycle adapter; destroy later calls handleDestroy on
        // the same adapter.
        containerLifecycleManager.attach(this)

        events.playbackStateEventsObservable.ofType<PlaybackStateEvent.ErrorEvent>().subscribe {
            // An ErrorEvent marked as handled resets the flag to false.
            inErrorState = !it.isHandled
        }.addTo(compositeDisposable)

        subscribeToPlaybackErrors()

    }

    private fun observePlaybackProgress() {

        // Each tick stores the content-time playhead, which later reloads and cast handovers start
        // from.
        events.playbackProgressObservable.subscribe {
            playbackPosition = PlaybackPosition.ContentPlaybackPosition(it.playheadData.contentPlayheadMs)

        }.addTo(progressDisposable)

        // Ties the progress subscriptions to the main composite so that they are disposed along
        // with it.
        progressDisposable.addTo(compositeDisposable)
    }

    /**
     * Called at the start of every local load and every local reload, so each one gets a new
     * playback session.
     */
    private fun clearErrorState() {
        inErrorState = false
        playbackSessionIdProvider.startNewSession()
    }

    /**
     * While casting, preferences are built synchronously. Locally they are loaded asynchronously,
     * and on failure the load goes on with null preferences, which means unmuted with no track
     * choice.
     */
    private fun loadWithUserPreferences(contentMetadata: ContentMetadata, autoPlay: Boolean) {
        if (isCasting()) {
            loadContent(contentMetadata, autoPlay, playerUserPreferenceManager.buildPreferencesData())
        } else {
            playerUserPreferenceManager.loadDefaultPreferences().subscribe({
                loadContent(contentMetadata, autoPlay, it)
            }) {
                PlayerLogger.errorWithTagAndThrowable(TAG, it, "Failed to obtain latest PlayerUserPreferences.")
                loadContent(contentMetadata, autoPlay, null)
            }.addTo(compositeDisposable)
        }
    }

    /**
     * Releases any loaded local item before calling the callback, so nothing plays while the
     * callback decides. Any result other than CONTINUE_LOADING, and any callback error, publishes
     * LOAD_INTERRUPTED and leaves nothing loaded.
     */
    private fun handleLoadInterrupt(
        contentMetadata: ContentMetadata,
        autoPlay: Boolean,
        callback: (ContentMetadata) -> Single<PlaybackSource>
    ) {
        getSessionInstrumentation()?.startFlow(TAG, "LoadInterruptInvocation", "PlayerLoad")
        this.currentMediaItem?.let {
            this.currentMediaItem = null
            // releasePlayer stops playback, and the wrapper's releasePlayer then frees the player
            // itself.
            releasePlayer()
            exoPlayerWrapper.releasePlayer()
        }

        callback(contentMetadata)
            .subscribe({ it ->
                if (it == PlaybackSource.CONTINUE_LOADING) {
                    getSessionInstrumentation()?.completeFlow("LoadInterruptInvocation")
                    loadWithUserPreferences(contentMetadata, autoPlay)
                } else {
                    PlayerLogger.warnWithTag(
                        TAG,
                        "Player load was cancelled because load interrupt callback result is ${it.name}"
                    )
                    getSessionInstrumentation()?.cancelFlow("LoadInterruptInvocation", it.name, false)
                    eventPublisher.onEvent(PlaybackStateEvent.ReasonEvent(StopReason.LOAD_INTERRUPTED))
                }
            }) { error ->
                PlayerLogger.errorWithTagAndThrowable(TAG, error, "Load interrupt callback failed.")
                getSessionInstrumentation()?.cancelFlow("LoadInterruptInvocation", "error", false)
                eventPublisher.onEvent(PlaybackStateEvent.ReasonEvent(StopReason.LOAD_INTERRUPTED))
            }.addTo(compositeDisposable)

    }

    /**
     * Sets position, autoPlay and metadata before branching, so the cast and local paths leave the
     * same state behind. Clearing progressDisposable drops progress ticks from the previous item,
     * so they cannot overwrite the new start position.
     */
    private fun loadContent(
        contentMetadata: ContentMetadata,
        autoPlay: Boolean,
        playerUserPreferencesData: PlayerUserPreferencesData?
    ) {
        progressDisposable.clear()
        playbackPosition = contentMetadata.initialPlaybackPosition
        this.autoPlay = autoPlay
        currentMetadata = contentMetadata

        // Null preferences mean not muted.
        val muted = playerUserPreferencesData?.isMuted ?: false
        volumeControls.setMuted(muted)

        if (isCasting()) {
            // The receiver gets the audio and text choices, a null third field, the current
            // autoPlay and the mute flag just applied.
            castSenderController.updatePlayerUserPreferencesData(
                PlayerUserPreferencesData(
                    playerUserPreferencesData?.audio,
                    playerUserPreferencesData?.text,
                    null,
                    autoPlay,
                    muted)
            )
            castSenderController.load(contentMetadata, autoPlay)
        } else {
            checkNotDestroyed()
            cancelScrub()
            // Loading over an existing item releases it first; the metadata set above is kept, so a
            // cast session start or end can hand this content over.
            if (currentMediaItem != null) {
                currentMediaItem = null
                releasePlayer()
            }
            // Resolution is asynchronous; its result arrives through the mediaItems subscriber in
            // init.
            mediaItemResolver
                .resolveMediaItem(contentMetadata, playerUserPreferencesData)
                .addTo(compositeDisposable)
        }
    }

    /**
     * The item's own initialPlaybackPosition is replaced by playbackPosition. For example, after a
     * background release that saved 42000 ms, the reloaded item starts at 42000 ms rather than at
     * its original start.
     */
    private fun prepareOrPlayMedia(mediaItem: MediaItem) {
        PlayerLogger.debug("prepareOrPlayMedia(mediaItem: $mediaItem)")
        val metadata = mediaItem.metadata.copy(initialPlaybackPosition = playbackPosition)
        val newMediaItem = mediaItem.copy(metadata = metadata)
        this.currentMediaItem = newMediaItem
        exoPlayerWrapper.loadWhenReady(newMediaItem, autoPlay, false)
        eventPublisher.onEvent(PlaybackStateEvent.MediaLoadedEvent(metadata, newMediaItem.playable))
    }

    /**
     * The cast branch tells the receiver to reload with refreshed preferences. The local branch
     * resolves the current content again, and the result goes through prepareOrPlayMedia like a
     * normal load.
     */
    private fun reloadWithPreferences(playerUserPreferencesData: PlayerUserPreferencesData?) {
        if (isCasting()) {
            castSenderController.updatePlayerUserPreferencesData(
                PlayerUserPreferencesData(
                    playerUserPreferencesData?.audio,
                    playerUserPreferencesData?.text,
                    null,
                    autoPlay,
                    playerUserPreferencesData?.isMuted ?: false)
            )
            castSenderController.reload()
        } else {
            clearErrorState()
            // Uses the loaded item's metadata and falls back to currentMetadata after a release.
            // Both are null after stop.
            val metadata: ContentMetadata? = currentMediaItem?.metadata ?: currentMetadata
            // For live content without DVR, the saved position is replaced by the live edge, so
            // the reloaded item starts at the edge instead.
            if (streamMode.isLiveContent && !dvrEnabled) {
                playbackPosition = PlaybackPosition.LiveEdgePosition
            }
            mediaItemResolver
                .resolveMediaItem(metadata, playerUserPreferencesData)
        }
    }

    /**
     * Stops the scrub timer and discards the scrub position without seeking.
     */
    private fun cancelScrub() {
        scrubTimer?.dispose()
        scrubPositionMs = -1
    }

    // region Player
    override fun destroy() {
        wasBackgrounded = false
        PlayerConfig.isActive = false
        checkNotDestroyed("Player is already destroyed. Player.destroy() cannot be called multiple times.")
        cancelScrub()
        exoPlayerWrapper.releasePlayer()
        containerLifecycleManager.handleDestroy()
    }

    /**
     * Null metadata is logged and ignored. Locally, errors are cleared and a new session and load
     * trace begin before any interrupt callback; the cast path skips both steps.
     */
    override fun load(contentMetadata: ContentMetadata?, autoPlay: Boolean) {
        contentMetadata ?: return PlayerLogger.debug("load() without content metadata: nothing to load")
        PlayerLogger.debug("load(contentMetadata: $contentMetadata, autoPlay: $autoPlay)")
        if (!isCasting()) {
            clearErrorState()
            getSessionInstrumentation()?.startFlow(TAG, "PlayerLoad")
            loadInterruptCallback?.let { handleLoadInterrupt(contentMetadata, autoPlay, it) }
                ?: loadWithUserPreferences(contentMetadata, autoPlay)
        } else {
            loadWithUserPreferences(contentMetadata, autoPlay)
        }
    }

    /**
     * When release is requested, the wrapper position is saved only if playback had started with
     * an item loaded; otherwise playbackPosition keeps its earlier value. Without release the
     * player only pauses, which also sets autoPlay to false.
     */
    override fun onBackgroundEntered(lifecycleEvent: LifecycleEvent.BackgroundEnteredEvent) {
        wasBackgrounded = true
        if (lifecycleEvent.lifecycleEventParam.shouldReleaseWhenBackgrounded) {
            if (hasStartedPlayback && currentMediaItem != null) {
                val playerPositionInContentTimeMs = exoPlayerWrapper.getPlayerPositionInContentTimeMs(true)
                playbackPosition = PlaybackPosition.ContentPlaybackPosition(playerPositionInContentTimeMs)
            }
            hasStartedPlayback = false
            currentMediaItem = null
            releasePlayer()
            exoPlayerWrapper.setReleasedOnBackground(true)
            exoPlayerWrapper.releasePlayer()
        } else {
            pause()
        }
    }

    /**
     * While casting, this only resets the wrapper's released-on-background flag. The error-state
     * return happens before that reset, so the flag stays set.
     */
    override fun onForegroundEntered(lifecycleEvent: LifecycleEvent.ForegroundEnteredEvent) {
        if (!isCasting()) {
            if (inErrorState) {
                PlayerLogger.debug("onForegroundEntered player is in error state, skipped reload()")
                return
            }
            // A reload happens only if release-on-resolve is requested and the app really was
            // backgrounded; otherwise play resumes, with autoPlay becoming true.
            if (lifecycleEvent.lifecycleEventParam.shouldResolveWhenForegrounded && wasBackgrounded) {
                PlayerLogger.debug("onForegroundEntered reload()")
                reload()
                wasBackgrounded = false
            } else {
                PlayerLogger.debug("onForegroundEntered play()")
                play()
            }
        }
        exoPlayerWrapper.setReleasedOnBackground(false)
    }

    /**
     * After PlayerCompletedEvent this only cancels the scrub, and autoPlay is left unchanged.
     */
    override fun pause() {
        if (isCasting()) {
            castSenderController.pause()
        } else {
            checkNotDestroyed()
            cancelScrub()
            if (playbackStateEvent !is PlaybackStateEvent.PlayerCompletedEvent) {
                autoPlay = false
                exoPlayerWrapper.setPlayWhenReady(false)
            }
        }
    }

    /**
     * Mirrors pause. After completion, play does not restart playback and leaves autoPlay
     * unchanged.
     */
    override fun play() {
        if (isCasting()) {
            castSenderController.play()
        } else {
            checkNotDestroyed()
            cancelScrub()
            if (playbackStateEvent !is PlaybackStateEvent.PlayerCompletedEvent) {
                autoPlay = true
                exoPlayerWrapper.setPlayWhenReady(true)
            }
        }
    }

    /**
     * Latches true: once set, later events cannot clear it.
     */
    private fun updatePlaybackStarted(playbackStateEvent: PlaybackStateEvent) {
        if (!hasStartedPlayback) {
            hasStartedPlayback = playbackStateEvent is PlaybackStateEvent.PlayerStoppedEvent
                    || playbackStateEvent is PlaybackStateEvent.PlayerBufferingEvent
        }
    }

    /**
     * Checks whether the dependency container has stopped, not this instance, so any player built
     * on that container throws afterwards.
     */
    private fun checkNotDestroyed(message: String = "Player is already destroyed. Build the player before calling any Player APIs.") {
        if (PlayerKoin.isStopped()) {
            throw PlayerException(message)
        }
    }

    /**
     * Preferences are read even while casting. A failure falls back to null preferences rather
     * than skipping the reload.
     */
    override fun reload() {
        playerUserPreferenceManager.loadDefaultPreferences().subscribe({
            reloadWithPreferences(it)
        }) {
            PlayerLogger.errorWithTagAndThrowable(TAG, it, "Failed to obtain latest PlayerUserPreferences in reload.")
            reloadWithPreferences(null)
        }.addTo(compositeDisposable)
    }

    /**
     * The SeekRequest carries the current position in content and stream time, plus the target in
     * both times, using the converter for the content-time target.
     */
    private fun seekToStreamPosition(positionInStreamTime: Long, seekInitiator: SeekInitiator = SeekInitiator.USER) {
        val currentPlayheadMs = exoPlayerWrapper.getPlayerPositionInContentTimeMs()
        val currentStreamPositionMs = exoPlayerWrapper.getCurrentPositionMs()

        PlayerLogger.debug("Sending a seek request for position: $positionInStreamTime")
        exoPlayerWrapper.initiateSeek(
            SeekRequest(
                currentPlayheadMs,
                playerTimeConversionUtil.toContentTime(positionInStreamTime),
                currentStreamPositionMs,
                positionInStreamTime,
                seekInitiator
            )
        )
    }

    /**
     * A null position is ignored. The live edge is sought as the playback duration in stream time.
     */
    override fun seek(position: PlaybackPosition?) {
        position ?: return
        if (isCasting()) {
            castSenderController.seek(position)
        } else {
            checkNotDestroyed()
            cancelScrub()
            if (position is PlaybackPosition.LiveEdgePosition) {
                seekToStreamPosition(exoPlayerWrapper.getPlaybackDuration())
            } else {
                seekToStreamPosition(playerTimeConversionUtil.getPositionInStreamTime(position))
            }
        }
    }

    override fun setPictureInPictureModeEnabled(isPipOn: Boolean) {
        eventPublisher.onEvent(PipStateChangedEvent(isPipOn))
    }

    /**
     * Each tick adds skipDurationMs / 30, which is about one skipDurationMs per second. For
     * example, 10000 gives 333 ms per tick, or 9990 ms after 30 ticks. The position is clamped to
     * between 0 and the playback duration, so a negative skip scrubs backwards and stops at 0.
     */
    fun startSkipping(skipDurationMs: Long, initialStartPositionMs: Long) {
        if (isCasting()) {
            castSenderController.skipStart(skipDurationMs)
        } else {
            checkNotDestroyed()

            scrubPositionMs = initialStartPositionMs
            scrubTimer?.dispose()
            val increment =  (skipDurationMs / 30.0).toLong()

           // Ticks are delivered on the main thread, and each one publishes a ScrubActionEvent
           // with the new position.
           scrubTimer = Observable.interval(frameIntervalMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val contentDuration = exoPlayerWrapper.getPlaybackDuration()
                    scrubPositionMs = (scrubPositionMs + increment).coerceIn(0L..contentDuration)
                    eventPublisher.onEvent(ScrubActionEvent(scrubPositionMs))
                    PlayerLogger.debug("Scrubbed position: $scrubPositionMs")
                }
        }
    }

    /**
     * The jump is relative to the current stream position, and any running scrub is cancelled
     * first.
     */
    override fun skip(skipDurationMs: Long) {
        if (isCasting()) {
            castSenderController.skip(skipDurationMs)
        } else {
            checkNotDestroyed()
            cancelScrub()
            seekToStreamPosition(exoPlayerWrapper.getCurrentPositionMs() + skipDurationMs)
        }
    }

    /**
     * Starts from the content playhead when no scrub is running; otherwise it goes on from the
     * current scrub position, so successive calls chain.
     */
    override fun skipStart(skipDurationMs: Long) {
        if (scrubPositionMs == -1L) {
            scrubPositionMs = exoPlayerWrapper.getPlayerPositionInContentTimeMs()
        }
        startSkipping(skipDurationMs, scrubPositionMs)
    }

    /**
     * Does nothing locally when no scrub is running. A cancelled scrub drops its position without
     * seeking; otherwise the content-time scrub position is converted to stream time and sought.
     */
    override fun skipStop(cancelled: Boolean) {
        if (isCasting()) {
            castSenderController.skipStop(cancelled)
        } else {
            checkNotDestroyed()
            if (scrubPositionMs == -1L) return
            scrubTimer?.dispose()
            if (!cancelled) {
                seekToStreamPosition(playerTimeConversionUtil.toStreamTime(scrubPositionMs))
            }
            scrubPositionMs = -1
        }
    }

    /**
     * Clearing both references locally means later cast session events skip the reload.
     */
    override fun stop() {
        if (isCasting()) {
            castSenderController.stop()
        } else {
            currentMediaItem = null
            currentMetadata = null
            releasePlayer()
        }
    }

    /**
     * Only stops playback and does not free the wrapper's player; callers that need a full release
     * also call the wrapper's releasePlayer.
     */
    private fun releasePlayer() {
        checkNotDestroyed()
        cancelScrub()
        exoPlayerWrapper.stopPlayback()
    }

    private fun isCasting() = castSenderController.isCasting()

    // endregion

    private fun subscribeToPlaybackErrors() {
        // Load traces are tracked only when the instrumentation is present and not the no-op one.
        if ((getSessionInstrumentation() != null) &&
            (getSessionInstrumentation() !is InstrumentationNoop)) {

            // Every StreamInfoEvent completes the PlayerLoad trace.
            events.playbackStateEventsObservable
                .filter { it is PlaybackStateEvent.StreamInfoEvent }
                .subscribe {
                    getSessionInstrumentation()?.completeFlow("PlayerLoad")
                }
                .addTo(compositeDisposable)

            // Covers only errors that arrive before the first StreamInfoEvent. takeUntil passes
            // that event on and then completes, and the filter drops it.
            events.playbackStateEventsObservable
                .takeUntil { it is PlaybackStateEvent.StreamInfoEvent }
                .filter { it is PlaybackStateEvent.ErrorEvent }
                .subscribe { it ->
                    val errorEvent = it as PlaybackStateEvent.ErrorEvent
                    // Only unhandled errors end the load trace as failed.
                    if (!errorEvent.isHandled) {
                        getSessionInstrumentation()?.failFlow("PlayerLoad", errorEvent.exception, false)
                    }
                }
                .addTo(compositeDisposable)
        }

    }

    /**
     * inWholeMilliseconds truncates one frame of 33.33 ms to 33 ms, so 30 scrub ticks take 990 ms.
     */
    companion object {
        private const val TAG = "DefaultPlayer"

        // Scrub tick interval: one frame at 30 fps.
        val frameIntervalMs = (1.0 / 30.0).toDuration(DurationUnit.SECONDS).inWholeMilliseconds
    }
}
