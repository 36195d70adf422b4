/*
 * Drives the on-screen playback controls by turning player events and remote key presses into
 * button state and playback requests. Callbacks from the base presenter update private flags
 * (playing, seekable, start-over, prohibited APIs), which then feed into `playbackState`, a
 * `VisibilityState` that the view observes. Button actions call into `PlaybackCallbacks`, and fast
 * forward and rewind step through `SkipStep` multipliers that are shown through `scrubState`. Any
 * play, pause or opposite-direction press cancels an active multiplier through `resetSkipState`.
 * LiveData values are set directly, so callers must be on the main thread, and key events are
 * posted to `handler` for that reason.
 */
package com.veltavo.player.ui.overlay.playercontrols

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.getStreamMode
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.events.InteractionSource
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.util.TimeFormatter
import com.veltavo.player.ui.overlay.playercontrols.events.PlayerControlsEvent

internal class PlayerControlsPresenter2(
  eventConsumer: PlayerEventObservables,
  private val overlayEventDispatcher: OverlayEventMapper,
  private val playerOverlayCallbacks: PlaybackCallbacks,
  private val config: PlayerControlsOverlayConfig,
  private val id: String,
  private val timeFormatter: TimeFormatter,
  private val skipButtonManager: ScrubberState,
  private val handler: Handler = Handler(Looper.getMainLooper())
) : PlayerControlsPresenter(id, eventConsumer, overlayEventDispatcher),
  PlaybackActionDelegate,
  PlayerControlsLiveData {
  /**
   * Play/pause visibility and skip enabled flags, starting with everything hidden.
   */
  override val playbackState: MutableLiveData<VisibilityState> = MutableLiveData(DEFAULT_VISIBILITY)

  /**
   * The multiplier shown for fast forward or rewind; 0/0 means neither is active.
   */
  override val scrubState: MutableLiveData<SkipMultiplierState> = MutableLiveData(DEFAULT_SKIP_STATE)

  /**
   * Whether the skipping indicator is shown: true while a multiplier is active during scrubbing,
   * and cleared whenever the playing state changes.
   */
  override val isVisible: MutableLiveData<Boolean> = MutableLiveData(false)

  /**
   * Set only when skipping while paused, to the seek target.
   */
  override val playheadMs: MutableLiveData<Long?> = MutableLiveData<Long?>()

  /**
   * The formatted time of that same seek target.
   */
  override val title: MutableLiveData<String?> = MutableLiveData<String?>()

  /**
   * `Step1x` means inactive. At most one of the two states is above 1x, because pressing one
   * direction while the other is active only resets both.
   */
  private var fastForwardState: SkipStep = SkipStep.Step1x
  private var rewindState: SkipStep = SkipStep.Step1x

  private var isPlaying = false
  private var canSeek = false
  private var isStartOver = false
  /**
   * True after a playing-state callback, false after a reset or the end of content; while false,
   * `onProhibitedApisChanged` hides play and pause.
   */
  private var playbackStateKnown = false
  /**
   * Gates skip button visibility in `isSkipVisible`; playing-state changes and scrub starts set
   * it, and a pause clears it.
   */
  private var needsRefresh = false
  /**
   * Whether the user's last play/pause action was a pause; cancelling a multiplier only requests a
   * pause when this is false.
   */
  private var userPaused = false
  /**
   * Stays 0 until the first timeline callback, and the end-of-content checks in `onScrubbed` use
   * it.
   */
  private var contentDurationMs = 0L
  /**
   * Set on pause and cleared on stop; while true, `onProhibitedApisChanged` hides play and pause.
   */
  private var isActive = false
  private var prohibitedApis = emptySet<PlaybackApi>()

  /**
   * Property initializers run before this block in declaration order, so every field is set before
   * subscription starts.
   */
  init {
    subscribeToEvents()
  }

  /**
   * Play is shown only when not playing and PLAY is allowed, and pause only when playing and PAUSE
   * is allowed. Setting `needsRefresh` before `updateVisibilityState` lets the skip button appear
   * when seeking and SKIP are allowed.
   */
  override fun onPlayingStateChanged(isPlaying: Boolean) {
    this.isPlaying = isPlaying

    // Update button visibility
    playbackState.value = VisibilityState(
      playButtonVisibility = !isPlaying && isPlayAllowed(prohibitedApis),
      pauseButtonVisibility = isPlaying && isPauseAllowed(prohibitedApis)
    )
    playbackStateKnown = true
    needsRefresh = true

    // Hide the skipping indicator
    isVisible.value = false
    updateVisibilityState()
  }

  /**
   * Only key-up events act, so each press is handled once. Posting to `handler`, which uses the
   * main looper by default, moves the LiveData writes onto that thread.
   */
  override fun onInteractionSource(source: InteractionSource) {
    if (source is InteractionSource.KeyEventSource) {
      if (source.keyEvent().action != KeyEvent.ACTION_UP) return
      handler.post { handleKeyEvent(source, this) }
    }
  }

  /**
   * Also marks the playing state as unknown, which keeps play/pause hidden until the next
   * playing-state change.
   */
  override fun onPlaybackBuffering() {
    // Video stopped for buffering, hide all buttons again
    resetVisibility()
  }

  override fun onPlaybackStopped() {
    isActive = false
  }

  /**
   * Hides play/pause and, by clearing `needsRefresh`, the skip button; the enabled flags are still
   * recomputed.
   */
  override fun onPlaybackPaused() {
    isActive = true
    needsRefresh = false
    playbackState.value = DEFAULT_VISIBILITY
    updateVisibilityState()
  }

  /**
   * The end-of-content layout shows play and skip buttons, with only the backward controls
   * enabled. Later calls to `updateVisibilityState` may change the skip fields.
   */
  override fun onPlaybackEnded() {
    playbackStateKnown = false
    // Video completed, show end of content buttons
    playbackState.value = PLAYBACK_VISIBILITY
  }

  override fun onContentMetadataChanged(contentMetadata: ContentMetadata) {
    // Hide all buttons to start
    resetVisibility()
  }

  /**
   * A null metadata gives a null mode, which is not Channel, so seeking is allowed.
   */
  override fun onCastDeviceConnected(deviceName: String, contentMetadata: ContentMetadata?) {
    canSeek = contentMetadata?.initialStreamMode != StreamMode.Channel
  }

  /**
   * A null playable gives `canSeek = true` and `isStartOver = false`.
   */
  override fun onPlayableChanged(playable: Playable?) {
    val streamMode = playable?.getStreamMode(StreamInfo.Type.PRIMARY)
    canSeek = streamMode != StreamMode.Channel
    isStartOver = streamMode == StreamMode.StartOverOnNow || streamMode == StreamMode.StartOverLive
  }

  /**
   * `skipButtonManager` answers the `canSkip*` checks and supplies the skip positions used below.
   */
  override fun onContentPlayheadChanged(contentPlayheadMs: Long) {
    skipButtonManager.updatePlayback(contentDurationMs, contentPlayheadMs)
  }

  /**
   * Runs on every tick, but `updateVisibilityState` only emits a value when the skip flags differ.
   */
  override fun onPlayheadTick() {
    updateVisibilityState()
  }

  /**
   * Only the duration is kept; the timeline itself is ignored.
   */
  override fun onTimelineChanged(timeline: Timeline, contentDurationMs: Long) {
    this.contentDurationMs = contentDurationMs
  }

  override fun onScrubStarted() {
    playbackState.value = DEFAULT_VISIBILITY
    needsRefresh = true
    updateVisibilityState()
  }

  /**
   * Decides whether a scrub step ends the active multiplier. Rewinding to 0 stops skipping and
   * pauses. For fast forward with duration 600000 and `skipForwardDurationMs` 10000, a start-over
   * stream at 590000 stops and pauses. Other streams keep going until exactly 600000, then stop
   * and play.
   */
  override fun onScrubbed(scrubbedPosition: Long) {
    isVisible.value = isRewindActive() || isFastForwardActive()

    // Rewound back to the start
    if (scrubbedPosition == 0L && isRewindActive()) {
      resetSkipState()
      playerOverlayCallbacks.requestPause(id)
    }

    if (isFastForwardActive()) {
      val nearEnd = scrubbedPosition >= contentDurationMs - config.skipForwardDurationMs
      if (isStartOver && nearEnd) {
        resetSkipState()
        playerOverlayCallbacks.requestPause(id)
      } else if (scrubbedPosition == contentDurationMs) {
        resetSkipState()
        playerOverlayCallbacks.requestPlay(id)
      }
    }

    // The scrub position is forwarded after any reset, so the skip buttons reflect the new
    // position.
    skipButtonManager.setScrubPosition(scrubbedPosition)
    updateVisibilityState()
  }

  /**
   * Play and pause are shown only when not paused-active, the playing state is known, and the API
   * is allowed; for example, right after `onPlaybackPaused` both stay hidden.
   */
  override fun onProhibitedApisChanged(prohibitedPlaybackApis: Set<PlaybackApi>) {
    prohibitedApis = prohibitedPlaybackApis

    // Update button visibility
    playbackState.value = VisibilityState(
      playButtonVisibility = !isActive && playbackStateKnown && !isPlaying &&
        isPlayAllowed(prohibitedPlaybackApis),
      pauseButtonVisibility = !isActive && playbackStateKnown && isPlaying &&
        isPauseAllowed(prohibitedApis)
    )
    updateVisibilityState()
  }

  @Suppress("CyclomaticComplexMethod")
  private fun handleKeyEvent(source: InteractionSource.KeyEventSource, delegate: PlayerControlsPresenter2) {
    val keyCode = source.keyEvent().keyCode
    @Suppress("MagicNumber")
    when (keyCode) {
      KeyEvent.KEYCODE_MEDIA_PLAY -> delegate.playButtonAction()
      KeyEvent.KEYCODE_MEDIA_PAUSE -> delegate.pauseButtonAction()
      KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> delegate.togglePlayPause()
      KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> {
        if (!canSeek || !skipButtonManager.canSkipBackward()) return
        delegate.skipBackwardButtonAction()
      }
      KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> {
        if (!canSeek || !skipButtonManager.canSkipForward()) return
        delegate.skipForwardButtonAction()
      }
      KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
        if (!canSeek || !skipButtonManager.canSkipForward()) return
        delegate.fastForwardButtonAction()
      }
      KeyEvent.KEYCODE_MEDIA_REWIND -> {
        if (!canSeek || !skipButtonManager.canSkipBackward()) return
        delegate.rewindButtonAction()
      }
    }
  }

  fun isPauseAllowed(prohibitedPlaybackApis: Set<PlaybackApi>) =
    !prohibitedPlaybackApis.contains(PlaybackApi.PAUSE)

  fun isPlayAllowed(prohibitedPlaybackApis: Set<PlaybackApi>) =
    !prohibitedPlaybackApis.contains(PlaybackApi.PLAY)

  fun isSkipAllowed(prohibitedPlaybackApis: Set<PlaybackApi>) =
    !prohibitedPlaybackApis.contains(PlaybackApi.SKIP)

  @Suppress("NestedBlockDepth")
  fun togglePlayPause() {
    if (isPlaying) {
      pauseButtonAction(false)
      dispatchInteractionEvent(PlayerControlsEvent.AdBreakContentSource, "PAUSE")
    } else {
      playButtonAction(false)
      dispatchInteractionEvent(PlayerControlsEvent.AdBreakContentSource, "PLAY")
    }
  }

  /**
   * Any active multiplier is cancelled, which sends a skip stop, before play is requested.
   */
  override fun playButtonAction(dispatchActionEvent: Boolean) {
    userPaused = false
    if (isFastForwardActive() || isRewindActive()) {
      resetSkipState()
    }
    if (dispatchActionEvent) {
      dispatchInteractionEvent(PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_PLAY)
    }
    playerOverlayCallbacks.requestPlay(id)
  }

  override fun pauseButtonAction(dispatchActionEvent: Boolean) {
    userPaused = true
    if (isFastForwardActive() || isRewindActive()) {
      resetSkipState()
    }
    if (dispatchActionEvent) {
      dispatchInteractionEvent(PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_PAUSE)
    }
    playerOverlayCallbacks.requestPause(id)
  }

  /**
   * The skip button shows only when seeking is possible, a refresh is pending and SKIP is not
   * prohibited.
   */
  fun isSkipVisible(): Boolean = canSeek && needsRefresh && isSkipAllowed(prohibitedApis)

  /**
   * Skip fields stay false until the next `updateVisibilityState`.
   */
  fun resetVisibility() {
    playbackStateKnown = false
    playbackState.value = DEFAULT_VISIBILITY
  }

  /**
   * Sends the skip stop before clearing both steps and returning the displayed multipliers to 0/0.
   */
  fun resetSkipState() {
    playerOverlayCallbacks.requestSkipStop(id)
    fastForwardState = SkipStep.Step1x
    rewindState = SkipStep.Step1x
    scrubState.value = DEFAULT_SKIP_STATE
  }

  fun isFastForwardActive() = fastForwardState !is SkipStep.Step1x

  fun isRewindActive() = rewindState !is SkipStep.Step1x

  /**
   * The first press moves from 1x to 2x, so the smallest displayed multiplier is 2; the rewind
   * multiplier is left at 0.
   */
  fun advanceFastForward() {
    fastForwardState = fastForwardState.nextIncrement()
    scrubState.value = SkipMultiplierState(ffwdMultiplier = fastForwardState.multiplier)
  }

  fun advanceRewind() {
    rewindState = rewindState.nextIncrement()
    scrubState.value = SkipMultiplierState(rewMultiplier = rewindState.multiplier)
  }

  /**
   * If fast forward is active, pressing rewind only cancels it, and pauses unless the user had
   * already paused. Otherwise the first press requests play, and each press advances 2x, 4x, 8x,
   * 16x and then back to 2x. The request is the negated amount, for example -40000 at 4x with
   * 10000 ms.
   */
  override fun rewindButtonAction() {
    dispatchInteractionEvent(PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_SEEK_BACK)
    if (isFastForwardActive()) {
      resetSkipState()
      if (!userPaused) playerOverlayCallbacks.requestPause(id)
    } else {
      if (!isRewindActive()) {
        playerOverlayCallbacks.requestPlay(id)
      }
      advanceRewind()
      playerOverlayCallbacks.requestSkipBackward(
        id,
        -rewindState.multiplier * config.skipBackwardDurationMs
      )
    }
  }

  /**
   * An active multiplier is cancelled with a pause. When paused, it seeks straight to
   * `skipBackPosition` and updates the playhead, title and scrub position without waiting for
   * callbacks. While playing, it sends a negative relative skip, for example -10000.
   */
  override fun skipBackwardButtonAction() {
    dispatchInteractionEvent(PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_SEEK_BACK_CONTENT)
    if (isFastForwardActive() || isRewindActive()) {
      resetSkipState()
      playerOverlayCallbacks.requestPause(id)
    } else if (!isPlaying) {
      val newPlayheadPositionMs = skipButtonManager.skipBackPosition
      playerOverlayCallbacks.requestSeek(
        id,
        PlaybackPosition.ContentPlaybackPosition(newPlayheadPositionMs)
      )
      playheadMs.value = newPlayheadPositionMs
      title.value = timeFormatter.formatTime(newPlayheadPositionMs)
      skipButtonManager.setScrubPosition(newPlayheadPositionMs)
    } else {
      playerOverlayCallbacks.requestSkipForward(id, -config.skipBackwardDurationMs)
    }
  }

  /**
   * Mirrors `rewindButtonAction`. It passes a positive amount to `requestSkipBackward` (8x with
   * 10000 gives 80000), while rewind passes the negated amount, so the sign carries the direction.
   */
  override fun fastForwardButtonAction() {
    dispatchInteractionEvent(PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_SEEK_FORWARD)
    if (isRewindActive()) {
      resetSkipState()
      if (!userPaused) playerOverlayCallbacks.requestPause(id)
    } else {
      if (!isFastForwardActive()) {
        playerOverlayCallbacks.requestPlay(id)
      }
      advanceFastForward()
      playerOverlayCallbacks.requestSkipBackward(
        id,
        fastForwardState.multiplier * config.skipForwardDurationMs
      )
    }
  }

  /**
   * Mirrors `skipBackwardButtonAction`, using `skipForwardPosition` when paused and
   * +`skipForwardDurationMs` while playing.
   */
  override fun skipForwardButtonAction() {
    dispatchInteractionEvent(PlayerControlsEvent.ADBREAK_EVENT_PARENT_ENGAGE_SEEK_FORWARD_CONTENT)
    if (isFastForwardActive() || isRewindActive()) {
      resetSkipState()
      playerOverlayCallbacks.requestPause(id)
    } else if (!isPlaying) {
      val newPlayheadPositionMs = skipButtonManager.skipForwardPosition
      playerOverlayCallbacks.requestSeek(id, PlaybackPosition.ContentPlaybackPosition(newPlayheadPositionMs))
      playheadMs.value = newPlayheadPositionMs
      title.value = timeFormatter.formatTime(newPlayheadPositionMs)
      skipButtonManager.setScrubPosition(newPlayheadPositionMs)
    } else {
      playerOverlayCallbacks.requestSkipForward(id, config.skipForwardDurationMs)
    }
  }

  /**
   * A missing value counts as all hidden. The fast forward and rewind flags are not compared
   * because every emitted value sets them equal to the matching skip flags.
   */
  fun updateVisibilityState() {
    val previous = playbackState.value ?: DEFAULT_VISIBILITY

    val canSkipForward = skipButtonManager.canSkipForward()
    val canSkipBackward = skipButtonManager.canSkipBackward()

    // Only post when the button states have changed
    if (previous.skipForwardButtonEnabled != canSkipForward ||
      previous.skipBackwardButtonEnabled != canSkipBackward ||
      previous.skipButtonVisibility != isSkipVisible()
    ) {

      playbackState.value = previous.copy(
        fastForwardButtonEnabled = canSkipForward,
        skipForwardButtonEnabled = canSkipForward,
        rewindButtonEnabled = canSkipBackward,
        skipBackwardButtonEnabled = canSkipBackward,
        skipButtonVisibility = isSkipVisible()
      )
    }
  }

  /**
   * Each step holds its multiplier and a lambda giving the next step. The lambda makes these
   * mutually referring objects look each other up only when advancing, not while being
   * constructed. 1x is reached again only through `resetSkipState`.
   */
  sealed class SkipStep(val multiplier: Int, val nextIncrement: () -> SkipStep) {
    object Step1x : SkipStep(1, { Step2x })
    object Step2x : SkipStep(2, { Step4x })
    object Step4x : SkipStep(4, { Step8x })
    object Step8x : SkipStep(8, { Step16x })
    object Step16x : SkipStep(16, { Step2x })
  }

  companion object {
    val DEFAULT_SKIP_STATE = SkipMultiplierState(
      ffwdMultiplier = 0,
      rewMultiplier = 0
    )

    /**
     * Everything hidden and disabled, used on reset, pause and scrub start.
     */
    val DEFAULT_VISIBILITY = VisibilityState(
      playButtonVisibility = false,
      pauseButtonVisibility = false,
      skipButtonVisibility = false, skipForwardButtonEnabled = false,
      skipBackwardButtonEnabled = false, fastForwardButtonEnabled = false, rewindButtonEnabled = false
    )

    val PLAYBACK_VISIBILITY = VisibilityState(
      playButtonVisibility = true,
      pauseButtonVisibility = false,
      skipButtonVisibility = true, skipForwardButtonEnabled = false,
      skipBackwardButtonEnabled = true, fastForwardButtonEnabled = false, rewindButtonEnabled = true
    )
  }
}
