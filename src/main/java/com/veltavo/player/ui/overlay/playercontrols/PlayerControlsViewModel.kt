/*
 * Turns player events into LiveData that the controls overlay observes: formatted position and
 * duration text, a skip interval, a live or on-demand indicator, ad-break markers and a
 * VisibilityState for the buttons and time bar. The event overrides run after subscribeToEvents is
 * called in init. User scrubbing goes through scrubTo and then seekTo, which sends a content seek
 * request to overlayCallbacks. The private flags are shared by all handlers and are combined only
 * in createControlsState. That state is then republished whenever a flag, the prohibited APIs or
 * the known duration changes.
 */
package com.veltavo.player.ui.overlay.playercontrols

import androidx.lifecycle.MutableLiveData

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.getStreamMode
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.util.TimeFormatter
import com.veltavo.player.ui.overlay.playercontrols.events.PlayerControlsEvent

internal class PlayerControlsViewModel(
    private val playerId: String,
    eventConsumer: PlayerEventObservables,
    overlayEventDispatcher: OverlayEventMapper,
    private val overlayCallbacks: PlaybackCallbacks,
    private val timeFormatter: TimeFormatter,
    private val config: PlayerControlsOverlayConfig,
    private val skipButtonManager: ScrubberState,
) : PlayerControlsPresenter(playerId, eventConsumer, overlayEventDispatcher),
    TimebarDataBindings, SeekCallbacks {

    /**
     * While true, playhead updates are ignored so the scrub preview in title is not overwritten
     * until seekTo clears it.
     */
    private var isSeeking = false
    /**
     * Set by onPlaybackPaused and cleared only by onPlaybackStopped; while true, canShowControls
     * fails and onProhibitedApisChanged skips republishing visibility.
     */
    private var isPaused = false
    /**
     * Set by any metadata change and cleared only by onPlayableChanged.
     */
    private var isAdPlaying = false
    /**
     * Null until a playable reports a primary stream mode; onCastDeviceConnected leaves it
     * unchanged.
     */
    private var streamMode: StreamMode? = null
    /**
     * These three flags start true, so until updateLiveFlags runs the buttons depend only on
     * canShowControls and hasDuration.
     */
    private var isTimeBarVisible = true
    private var isRewindVisible = true
    private var isFastForwardVisible = true
    /**
     * Empty by default, which counts as seek allowed.
     */
    private var prohibitedApis: Set<PlaybackApi> = setOf()

    /**
     * Holds the configured skip-forward duration published by initSkipInterval.
     */
    override val playheadPosition: MutableLiveData<Long> = MutableLiveData()
    /**
     * Receives raw millisecond positions from playhead updates, scrubbing and seeking.
     */
    override val contentDuration: MutableLiveData<Long> = MutableLiveData()
    override val title: MutableLiveData<String> = MutableLiveData()
    override val secondaryTitle: MutableLiveData<String> = MutableLiveData()
    /**
     * Holds the content duration from onTimelineChanged; hasDuration reads it.
     */
    override val bufferedPosition: MutableLiveData<Long> = MutableLiveData()
    override val visibilityState: MutableLiveData<VisibilityState> = MutableLiveData(VisibilityState())
    override val adBreakIndex: MutableLiveData<Int> = MutableLiveData(LiveIndicatorState.ON_DEMAND)
    /**
     * Only ever set to LIVE, for Channel streams, and never reset here.
     */
    override val progressPercent: MutableLiveData<Int> = MutableLiveData()
    override val adBreakMarkers: MutableLiveData<List<Pair<AdBreak, Long>>> = MutableLiveData()

    init {
        subscribeToEvents()
        initSkipInterval()
    }

    /**
     * Visibility is recomputed because bufferedPosition just changed, so hasDuration may flip.
     * Markers are published only when a stream mode is known and is not live.
     */
    override fun onTimelineChanged(timeline: Timeline, contentDurationMs: Long) {
        secondaryTitle.setValue(timeFormatter.formatTime(contentDurationMs))
        bufferedPosition.setValue(contentDurationMs)
        visibilityState.setValue(this.createControlsState())
        streamMode?.let {
            if (!it.isLiveContent) {
                adBreakMarkers.setValue(timeline.adBreaksWithContentTimeStarts)
            }
        }
    }

    /**
     * Unlike scrubTo, this does not set isSeeking, so the next playhead update can replace the
     * title.
     */
    override fun onScrubbed(scrubbedPosition: Long) {
        title.setValue(timeFormatter.formatTime(scrubbedPosition))
        skipButtonManager.setScrubPosition(scrubbedPosition)
        this.contentDuration.setValue(scrubbedPosition)
    }

    override fun onProhibitedApisChanged(prohibitedPlaybackApis: Set<PlaybackApi>) {
        prohibitedApis = prohibitedPlaybackApis
        if (!isPaused) {
            visibilityState.setValue(this.createControlsState())
        }
    }

    /**
     * Publishes the same contentPlayheadMs twice: formatted as the title and raw in
     * contentDuration.
     */
    override fun onPlayheadDataChanged(playheadData: PlayheadData) {
        if (!isSeeking) {
            playheadData.contentPlayheadMs.let {
                title.setValue(timeFormatter.formatTime(it))
                this.contentDuration.setValue(it)
            }
        }
    }

    /**
     * Publishes a default VisibilityState directly instead of createControlsState; the ad flag
     * stays set until onPlayableChanged.
     */
    override fun onContentMetadataChanged(contentMetadata: ContentMetadata) {
        isAdPlaying = true
        visibilityState.setValue(VisibilityState())
    }

    /**
     * A null playable resets the indicator to ON_DEMAND but keeps the previous button flags,
     * because updateLiveFlags needs a mode.
     */
    override fun onPlayableChanged(playable: Playable?) {
        streamMode = playable?.getStreamMode(StreamInfo.Type.PRIMARY)
        isAdPlaying = false
        playable?.getStreamMode(StreamInfo.Type.PRIMARY)?.let { updateLiveFlags(it) }
        updateStreamVisibility(playable?.getStreamMode(StreamInfo.Type.PRIMARY))
    }

    override fun onCastDeviceConnected(deviceName: String, contentMetadata: ContentMetadata?) {
        contentMetadata?.let {
            updateLiveFlags(it.initialStreamMode)
        }
        updateStreamVisibility(contentMetadata?.initialStreamMode)
    }

    override fun onPlaybackPaused() {
        isPaused = true
        visibilityState.setValue(VisibilityState())
    }

    override fun onPlaybackStopped() {
        isPaused = false
        visibilityState.setValue(this.createControlsState())
    }

    /**
     * Setting isSeeking makes onPlayheadDataChanged ignore updates while the scrub preview is
     * shown.
     */
    override fun scrubTo(toPositionMS: Long) {
        processEvent(PlayerControlsEvent.ScrubbingStarted)
        isSeeking = true
        title.setValue(timeFormatter.formatTime(toPositionMS))
    }

    /**
     * isSeeking is cleared only after the seek request and the new position have been published.
     */
    override fun seekTo(toPositionMS: Long) {
        processEvent(PlayerControlsEvent.ScrubbingFinished)

        title.setValue(timeFormatter.formatTime(toPositionMS))
        skipButtonManager.setScrubPosition(toPositionMS)
        overlayCallbacks.requestSeek(playerId, PlaybackPosition.ContentPlaybackPosition(toPositionMS))
        this.contentDuration.setValue(toPositionMS)

        isSeeking = false
    }

    /**
     * For example, Channel sets both progressPercent and adBreakIndex to LIVE, while Vod or null
     * sets only adBreakIndex, to ON_DEMAND.
     */
    private fun updateStreamVisibility(streamMode: StreamMode?) {
        if (streamMode == StreamMode.Channel) {
            progressPercent.setValue(LiveIndicatorState.LIVE)
        }
        adBreakIndex.setValue(
            when (streamMode) {
                StreamMode.Vod -> LiveIndicatorState.ON_DEMAND
                StreamMode.StartOverLive -> LiveIndicatorState.LIVE
                StreamMode.StartOverOnNow -> LiveIndicatorState.LIVE
                StreamMode.Channel -> LiveIndicatorState.LIVE
                null -> LiveIndicatorState.ON_DEMAND
            }
        )
    }

    /**
     * Live content other than Channel keeps rewind and the time bar but hides fast-forward;
     * Channel hides all three; non-live content shows all three.
     */
    private fun updateLiveFlags(streamMode: StreamMode) {
        if (streamMode.isLiveContent) {
            isRewindVisible = streamMode != StreamMode.Channel
            isTimeBarVisible = streamMode != StreamMode.Channel
            isFastForwardVisible = false
        } else {
            isRewindVisible = true
            isFastForwardVisible = true
            isTimeBarVisible = true
        }
        visibilityState.setValue(this.createControlsState())
    }

    /**
     * A null or zero duration both count as unknown.
     */
    private fun hasDuration(): Boolean = (bufferedPosition.value ?: 0L) > 0L

    private fun isSeekAllowed(apis: Set<PlaybackApi>): Boolean {
        return !apis.contains(PlaybackApi.SEEK)
    }

    /**
     * All three conditions must hold; prohibiting SEEK hides every control.
     */
    private fun canShowControls(): Boolean {
        return isSeekAllowed(prohibitedApis) && !isPaused && !isAdPlaying
    }

    private fun initSkipInterval() {
        playheadPosition.setValue(config.skipForwardDurationMs)
    }

    // Rewind and fast-forward additionally require a known content duration.
    private fun createControlsState(): VisibilityState {
        // For example, with seek allowed, not paused, no ad and Channel flags, the result is
        // (false, false, true, false); for Vod with duration 0, it is (false, false, true, true).
        val shouldShowControls = canShowControls()
        return VisibilityState(
            (isRewindVisible && shouldShowControls && hasDuration()),
            (isFastForwardVisible && shouldShowControls && hasDuration()),
            shouldShowControls,
            (isTimeBarVisible && shouldShowControls),
        )
    }
}
