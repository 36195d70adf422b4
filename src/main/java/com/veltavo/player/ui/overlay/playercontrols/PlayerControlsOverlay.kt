/*
 * Holds the player-controls overlay state for a view and turns that view's clicks into player
 * requests and overlay messages. Player events arrive through the overridden presenter callbacks.
 * These callbacks update private flags such as stream mode, ad break, playing state, pause
 * suppression and stored allowances, then write the results into MutableLiveData fields that the
 * getters expose. Clicks from PlayerControlsActions send interaction events, request seeks or
 * overlay visibility, or broadcast OverlayMessage topics through messageDispatcher. An ad break
 * masks seek, live controls, padding, markers and more-to-watch, but the underlying enabled flags
 * are kept so they can be restored later. A changed time-bar top edge waits as pending until
 * padding is enabled.
 */
package com.veltavo.player.ui.overlay.playercontrols

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.getStreamMode
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.overlay.interoverlaycontract.TimeBarBounds
import com.veltavo.player.overlay.interoverlaycontract.TimeBarPadding
import com.veltavo.player.overlay.interoverlaycontract.ToggleStateChangeMessage
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessage
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.overlay.playercontrols.events.PlayerControlsEvent

/**
 * Implements both PlayerControlsActions and PlayerControlsDataBindings, so one instance can be
 * passed as both arguments of PlayerControlsBinder.bind.
 */
internal class PlayerControlsOverlay(
        playerEvents: PlayerEventObservables,
        private val overlayEventDispatcher: OverlayEventMapper,
        private val playerCallbacks: PlaybackCallbacks,
        private val containerControlCallbacks: ContainerControlCallbacks,
        private val playerControlsOverlayConfig: PlayerControlsOverlayConfig,
        private val id: String,
        private val messageDispatcher: OverlayMessageListener
) : PlayerControlsPresenter(id, playerEvents, overlayEventDispatcher), PlayerControlsActions, PlayerControlsDataBindings {
    /**
     * Latest prohibited API set, kept so that onPlayingStateChanged can recheck whether track
     * selection is allowed.
     */
    private var prohibitedApis = setOf<PlaybackApi>()
    /**
     * Last bounds sent on TIMEBAR_SIZE_CHANGE; each size report is compared against it, so an
     * unchanged size sends nothing.
     */
    private var timeBarBounds = TimeBarBounds()
    /**
     * Allowance for time-bar padding and the timeline toggle. It is seeded from the
     * timeline-toggle config flag, changed by setTimelineToggleEnabled, and reapplied on playback
     * start and stop.
     */
    private var isLiveEnabled = playerControlsOverlayConfig.isTimelineToggleEnabled
    /**
     * Allowance reapplied to markersLiveData on start and stop. It is seeded from the
     * more-to-watch config flag and changed by setMoreToWatchButtonEnabled.
     */
    private var isMarkersAllowed = playerControlsOverlayConfig.isMoreToWatchButtonEnabled
    /**
     * Allowance reapplied to moreToWatchLiveData on start and stop. It is seeded from the
     * problem-report config flag and changed by setProblemReportButtonEnabled.
     */
    private var isEdgeEnabled = playerControlsOverlayConfig.isProblemReportButtonEnabled
    /**
     * Controls start shown; showControls and hideControls are the only writers.
     */
    private val controlsVisibleLiveData = MutableLiveData(true)
    private val liveEdgeVisibleLiveData = MutableLiveData(false)
    private val trackSelectionLiveData = MutableLiveData(false)
    private val seekEnabledLiveData = MutableLiveData(false)
    /**
     * Has no initial value. Each setValue(Unit) still reaches active observers even though the
     * value never changes, so it works as a click pulse.
     */
    private val actionEventLiveData = MutableLiveData<Unit>()
    private val captionsLiveData = MutableLiveData<Boolean>()
    private val liveControlsStateLiveData = MutableLiveData(LiveControlsVisibilityState())
    private val timeBarPaddingLiveData = MutableLiveData<Boolean>()
    private val markersLiveData = MutableLiveData<Boolean>()
    private val moreToWatchLiveData = MutableLiveData<Boolean>()
    private val timelineMarkersToggleLiveData = MutableLiveData<Boolean>()
    /**
     * True when more content remains after the playhead than skipForwardDurationMs. It decides
     * whether the live or on-now button or its label is shown.
     */
    private var isNearLiveEdge = false
    private var isPastStartThreshold = false
    /**
     * Stays null until a playable or cast metadata supplies a mode; a null mode falls into the
     * all-hidden branch of computeVisibility.
     */
    private var currentStreamMode: StreamMode? = null
    /**
     * Set by pause and cleared by stop; while it is true, playhead updates do not refresh the live
     * controls.
     */
    private var isLiveControlsSuppressed = false
    private var isPlaying = false
    /**
     * Last top edge reported by the view. The flag below marks it as still owed a
     * TIMEBAR_PADDING_CHANGED message because padding was off when it arrived.
     */
    private var timeBarTopEdgePosition = 0
    private var timeBarPaddingPending = false
    /**
     * True while the active range's parent is an AdBreak.
     */
    private var isAdBreakActive = false
    /**
     * Comes from onTimelineChanged. It stays 0 before any timeline arrives, which makes the
     * remaining time negative for every playhead.
     */
    private var contentDurationMs = 0L
    /**
     * Enabled states as last set, before ad-break masking, so onActiveRangeChanged can restore
     * them when a non-ad range arrives.
     */
    private var isPaddingEnabled = false
    private var isMarkersEnabled = false
    private var isSecondaryEnabled = false

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every field above
     * already exists when the subscription starts.
     */
    init {
        subscribeToEvents()
    }

    /**
     * Each getter returns the MutableLiveData itself typed as LiveData, so observers get every
     * later write but cannot write themselves.
     */
    override fun getActionEvent(): LiveData<Unit> = actionEventLiveData
    override fun getSeekEnabled(): LiveData<Boolean> = seekEnabledLiveData
    override fun getLiveEdgeVisible(): LiveData<Boolean> = liveEdgeVisibleLiveData
    override fun getMarkersEnabled(): LiveData<Boolean> = markersLiveData
    override fun getLiveControlsState(): LiveData<LiveControlsVisibilityState> = liveControlsStateLiveData
    override fun getTimeBarPaddingEnabled(): LiveData<Boolean> = timeBarPaddingLiveData
    override fun getMoreToWatchEnabled(): LiveData<Boolean> = moreToWatchLiveData
    override fun getCaptionsEnabled(): LiveData<Boolean> = captionsLiveData
    override fun getControlsVisibility(): LiveData<Boolean> = controlsVisibleLiveData
    override fun getTimelineMarkersToggle(): LiveData<Boolean> = timelineMarkersToggleLiveData
    override fun getTrackSelectionEnabled(): LiveData<Boolean> = trackSelectionLiveData

    override fun onCaptionsOff() {
        dispatchInteractionEvent(PlayerControlsEvent.Captions, "OFF")
        // Every LiveData write in this class uses setValue, which throws unless it is called on
        // the main thread.
        captionsLiveData.value = false
        containerControlCallbacks.requestScreenOrientationModeChange(1, true)
    }

    override fun onCaptionsOn() {
        dispatchInteractionEvent(PlayerControlsEvent.Captions, "ON")
        captionsLiveData.value = true
    }

    /**
     * Runs in this order: the interaction event, then a pulse on actionEventLiveData, then the
     * configured back-button listener.
     */
    override fun onDismissClick() {
        dispatchInteractionEvent(PlayerControlsEvent.Dismiss)
        actionEventLiveData.value = Unit
        playerControlsOverlayConfig.backButtonClickListener.invoke()
    }

    override fun onInfoClick() {
        dispatchInteractionEvent(PlayerControlsEvent.Info)
    }

    /**
     * Sends only an OPEN_PROBLEM_REPORT message with a Unit payload; no interaction event is
     * dispatched.
     */
    override fun onProblemReportClick() {
        messageDispatcher.onMessage(OverlayMessage(topic = OPEN_PROBLEM_REPORT, overlayId = id, message = Unit))
    }

    /**
     * The live and on-now buttons send different interaction events but the same seek to the live
     * edge, tagged with this overlay's id.
     */
    override fun onLiveButtonClick() {
        dispatchInteractionEvent(PlayerControlsEvent.LiveButton)
        playerCallbacks.requestSeek(overlayId = id, position = PlaybackPosition.LiveEdgePosition)
    }

    override fun onOnNowButtonClick() {
        dispatchInteractionEvent(PlayerControlsEvent.OnNowButton)
        playerCallbacks.requestSeek(overlayId = id, position = PlaybackPosition.LiveEdgePosition)
    }

    /**
     * A changed top edge is stored and marked pending, then sent only if padding is on. For
     * example, 120 reported while padding is off stays pending until setPaddingEnabled(true) sends
     * TimeBarPadding(120). Repeating the same value does nothing.
     */
    override fun onTimeBarPaddingChanged(timeBarTopEdgePositionInPixel: Int) {
        if (timeBarTopEdgePosition != timeBarTopEdgePositionInPixel) {
            timeBarTopEdgePosition = timeBarTopEdgePositionInPixel
            timeBarPaddingPending = true
            publishTimeBarPadding()
        }
    }

    /**
     * Sends TIMEBAR_SIZE_CHANGE only when the left edge or the width differs from the stored
     * bounds. The also block sends the same new object that is then stored.
     */
    override fun onTimeBarSizeChanged(absoluteLeftEdge: Int, measuredWidth: Int) {
        if (isDifferentBounds(
                        timeBarBounds = timeBarBounds,
                        absoluteLeftEdge = absoluteLeftEdge,
                        measuredWidth = measuredWidth
                )
        ) {
            timeBarBounds = TimeBarBounds(
                    absoluteLeftEdge = absoluteLeftEdge,
                    measuredWidth = measuredWidth
            ).also {
                messageDispatcher.onMessage(
                        OverlayMessage(
                                topic = TIMEBAR_SIZE_CHANGE,
                                overlayId = id,
                                message = it
                        )
                )
            }
        }
    }

    override fun onPlayNextClick() {
        dispatchInteractionEvent(PlayerControlsEvent.PlayNext)
        // Shows the overlay whose id is configured as trackSelectionOverlayId.
        playerCallbacks.requestOverlayVisibility(playerControlsOverlayConfig.trackSelectionOverlayId, true)
    }

    override fun onMoreToWatchDismissed() {
        captionsLiveData.value = false
    }

    /**
     * Always broadcasts isOn = true, whatever the current state.
     */
    override fun onMoreToWatchChanged() {
        messageDispatcher.onMessage(
                OverlayMessage(
                        topic = TIMEBAR_TOGGLE_MORE_TO_WATCH_CHANGED,
                        overlayId = id,
                        message = ToggleStateChangeMessage(true)
                )
        )
    }

    /**
     * Updates the observed toggle first, then tells other overlays the new state on
     * TIMELINE_MARKERS_STATUS_CHANGE.
     */
    override fun setTimelineMarkersEnabled(enabled: Boolean) {
        timelineMarkersToggleLiveData.value = enabled
        messageDispatcher.onMessage(
                OverlayMessage(
                        topic = TIMELINE_MARKERS_STATUS_CHANGE,
                        overlayId = id,
                        message = ToggleStateChangeMessage(
                                isOn = enabled
                        )
                )
        )
    }

    /**
     * isAdBreakActive must be set before refreshLiveControls, which reads it. Padding, markers and
     * more-to-watch are masked here but their stored flags are kept, so a later non-ad range
     * restores markers to isMarkersEnabled, and likewise for the other two. Padding written here
     * does not call publishTimeBarPadding, so a pending edge waits for the next edge change or
     * setPaddingEnabled call.
     */
    override fun onActiveRangeChanged(activeRangeChangeEvent: ActiveRangeChangeEvent) {
        isAdBreakActive = activeRangeChangeEvent.range.parent is AdBreak
        seekEnabledLiveData.value = !isAdBreakActive
        refreshLiveControls()
        timeBarPaddingLiveData.value = !isAdBreakActive && isPaddingEnabled
        markersLiveData.value = !isAdBreakActive && isMarkersEnabled
        moreToWatchLiveData.value = !isAdBreakActive && isSecondaryEnabled
    }

    /**
     * Controls show while a cast session connects, and hide once it starts, is suspended or ends.
     */
    override fun onCastConnecting() {
        showControls()
    }

    override fun onCastEnded() {
        hideControls()
    }

    /**
     * Takes the stream mode from the cast metadata; null metadata gives a null mode and hides all
     * live controls.
     */
    override fun onCastDeviceConnected(deviceName: String, contentMetadata: ContentMetadata?) {
        currentStreamMode = contentMetadata?.initialStreamMode
        refreshLiveControls()
    }

    override fun onCastStarted() {
        hideControls()
    }

    override fun onCastSuspended() {
        hideControls()
    }

    /**
     * New metadata shows the controls and turns off track selection and seek until later
     * playing-state, range or stop events turn them back on.
     */
    override fun onContentMetadataChanged(contentMetadata: ContentMetadata) {
        trackSelectionLiveData.value = false
        seekEnabledLiveData.value = false
        showControls()
    }

    /**
     * Example: duration 60000, playhead 45000 and skipForwardDurationMs 10000 give 15000 > 10000,
     * so isNearLiveEdge is true. At playhead 55000 it is false, and with a duration of 0 it is
     * always false.
     */
    override fun onContentPlayheadChanged(contentPlayheadMs: Long) {
        isNearLiveEdge = (contentDurationMs - contentPlayheadMs) > playerControlsOverlayConfig.skipForwardDurationMs
        isPastStartThreshold = contentPlayheadMs > playerControlsOverlayConfig.skipBackwardDurationMs
        if (!isLiveControlsSuppressed) {
            refreshLiveControls()
        }
    }

    /**
     * Nothing re-enables seek on resume; only onActiveRangeChanged and onPlaybackStopped set it
     * true.
     */
    override fun onPlaybackBuffering() {
        seekEnabledLiveData.value = false
    }

    /**
     * Resets isPlaying without touching trackSelectionLiveData and hides the controls. It then
     * recomputes the live controls from the new playable's PRIMARY stream mode; a null playable
     * hides them all.
     */
    override fun onPlayableChanged(playable: Playable?) {
        isPlaying = false
        hideControls()
        currentStreamMode = playable?.getStreamMode(StreamInfo.Type.PRIMARY)
        refreshLiveControls()
    }

    override fun onPlaybackEnded() {
        seekEnabledLiveData.value = false
    }

    /**
     * Pause hides every live control, suppresses playhead refreshes, and turns off seek, track
     * selection, padding, markers and more-to-watch. Because keepState is true, the timeline
     * toggle keeps its value. Controls are shown last.
     */
    override fun onPlaybackPaused() {
        isLiveControlsSuppressed = true
        trackSelectionLiveData.value = false
        seekEnabledLiveData.value = false
        liveControlsStateLiveData.value = LiveControlsVisibilityState()
        setPaddingEnabled(isEnabled = false, keepState = true)
        setMarkersEnabled(isEnabled = false)
        setSecondaryEnabled(isEnabled = false)
        showControls()
    }

    /**
     * Reapplies the stored allowances, and keepState = false also resets the timeline toggle to
     * isLiveEnabled. It neither clears isLiveControlsSuppressed nor refreshes the live controls.
     */
    override fun onPlaybackStarted() {
        liveEdgeVisibleLiveData.value = true
        setPaddingEnabled(isEnabled = isLiveEnabled, keepState = false)
        setMarkersEnabled(isEnabled = isMarkersAllowed)
        setSecondaryEnabled(isEnabled = isEdgeEnabled)
    }

    /**
     * Stop restores the allowances without touching the toggle and re-enables seek unless an ad
     * break is active. It clears the pause suppression last; refreshLiveControls does not check
     * that flag, so calling it first still recomputes.
     */
    override fun onPlaybackStopped() {
        hideControls()
        refreshLiveControls()
        setPaddingEnabled(isEnabled = isLiveEnabled, keepState = true)
        setMarkersEnabled(isEnabled = isMarkersAllowed)
        setSecondaryEnabled(isEnabled = isEdgeEnabled)
        seekEnabledLiveData.value = !isAdBreakActive
        isLiveControlsSuppressed = false
    }

    override fun onPlayingStateChanged(isPlaying: Boolean) {
        // Records the passed value; track selection needs both playing state and permission.
        this.isPlaying = isPlaying
        trackSelectionLiveData.value = isPlaying && isTrackSelectionAllowed(prohibitedApis)
    }

    /**
     * Stores the set for later playing-state changes and recomputes track selection with the
     * current isPlaying.
     */
    override fun onProhibitedApisChanged(prohibitedPlaybackApis: Set<PlaybackApi>) {
        prohibitedApis = prohibitedPlaybackApis
        trackSelectionLiveData.value = isPlaying && isTrackSelectionAllowed(prohibitedPlaybackApis)
    }

    override fun onScrubEnded() {
        hideControls()
    }

    override fun onScrubStarted() {
        showControls()
    }

    override fun onTimelineChanged(timeline: Timeline, contentDurationMs: Long) {
        // Only the duration is kept; the Timeline itself is not stored.
        this.contentDurationMs = contentDurationMs
    }

    /**
     * Each public setter stores the allowance for later start and stop events and also applies it
     * at once, even during a pause or an ad break.
     */
    fun setMoreToWatchButtonEnabled(isEnabled: Boolean) {
        isMarkersAllowed = isEnabled
        setMarkersEnabled(isEnabled)
    }

    fun setProblemReportButtonEnabled(isEnabled: Boolean) {
        isEdgeEnabled = isEnabled
        setSecondaryEnabled(isEnabled)
    }

    /**
     * With keepState = false, the timeline toggle follows the new allowance too, and a pending
     * padding edge is sent if padding is now enabled.
     */
    fun setTimelineToggleEnabled(isEnabled: Boolean) {
        isLiveEnabled = isEnabled
        setPaddingEnabled(isEnabled = isEnabled, keepState = false)
    }

    /**
     * Every branch sets all four fields, so the result never depends on currentVisibility. For
     * example, StartOverLive with isNearLiveEdge true shows the live button and hides the live
     * label, while Channel always shows only the live label.
     */
    private fun computeVisibility(currentVisibility: LiveControlsVisibilityState): LiveControlsVisibilityState =
            when (currentStreamMode) {
                StreamMode.StartOverOnNow -> {
                    currentVisibility.copy(
                            liveButtonVisibility = false,
                            liveLabelVisibility = false,
                            onNowButtonVisibility = isNearLiveEdge,
                            onNowLabelVisibility = !isNearLiveEdge
                    )
                }
                StreamMode.StartOverLive -> {
                    currentVisibility.copy(
                            liveButtonVisibility = isNearLiveEdge,
                            liveLabelVisibility = !isNearLiveEdge,
                            onNowButtonVisibility = false,
                            onNowLabelVisibility = false
                    )
                }
                StreamMode.Channel -> {
                    currentVisibility.copy(
                            liveButtonVisibility = false,
                            liveLabelVisibility = true,
                            onNowButtonVisibility = false,
                            onNowLabelVisibility = false
                    )
                }
                else -> {
                    currentVisibility.copy(
                            liveButtonVisibility = false,
                            liveLabelVisibility = false,
                            onNowButtonVisibility = false,
                            onNowLabelVisibility = false
                    )
                }
            }

    private fun hideControls() {
        controlsVisibleLiveData.value = false
    }

    private fun isDifferentBounds(
            timeBarBounds: TimeBarBounds,
            absoluteLeftEdge: Int,
            measuredWidth: Int
    ): Boolean =
            timeBarBounds.absoluteLeftEdge != absoluteLeftEdge || timeBarBounds.measuredWidth != measuredWidth

    private fun isTrackSelectionAllowed(prohibitedPlaybackApis: Set<PlaybackApi>): Boolean =
            PlaybackApi.TRACK_SELECTION !in prohibitedPlaybackApis

    /**
     * Sends only when padding is on and an edge is pending, then clears pending so that one edge
     * change produces at most one message.
     */
    private fun publishTimeBarPadding() {
        if (timeBarPaddingLiveData.value == true && timeBarPaddingPending) {
            timeBarPaddingPending = false
            messageDispatcher.onMessage(
                    OverlayMessage(
                            topic = TIMEBAR_PADDING_CHANGED,
                            overlayId = id,
                            message = TimeBarPadding(timeBarTopEdgePosition)
                    )
            )
        }
    }

    /**
     * During an ad break all four flags are false, whatever the stream mode.
     */
    private fun refreshLiveControls() {
        val currentVisibility = liveControlsStateLiveData.value ?: LiveControlsVisibilityState()
        liveControlsStateLiveData.value = if (!isAdBreakActive) {
            computeVisibility(currentVisibility = currentVisibility)
        } else {
            LiveControlsVisibilityState()
        }
    }

    /**
     * Writes the observed value and the stored flag together, so a later onActiveRangeChanged
     * restores the same value.
     */
    private fun setMarkersEnabled(isEnabled: Boolean) {
        markersLiveData.value = isEnabled
        isMarkersEnabled = isEnabled
    }

    /**
     * keepState = true leaves the toggle untouched. publishTimeBarPadding runs after the new value
     * is written, so enabling padding sends any pending edge.
     */
    private fun setPaddingEnabled(isEnabled: Boolean, keepState: Boolean) {
        timeBarPaddingLiveData.value = isEnabled
        if (!keepState) {
            timelineMarkersToggleLiveData.value = isEnabled
        }
        isPaddingEnabled = isEnabled
        publishTimeBarPadding()
    }

    private fun setSecondaryEnabled(isEnabled: Boolean) {
        moreToWatchLiveData.value = isEnabled
        isSecondaryEnabled = isEnabled
    }

    private fun showControls() {
        controlsVisibleLiveData.value = true
    }

    /**
     * Topic keys for OverlayMessage; receivers must match these exact strings.
     */
    companion object {
        private const val OPEN_PROBLEM_REPORT = "topic_problem_report_button_action"
        private const val TIMEBAR_SIZE_CHANGE = "topic_timebar_size_change"
        private const val TIMEBAR_TOGGLE_MORE_TO_WATCH_CHANGED = "topic_timebar_more_to_watch_change"
        private const val TIMELINE_MARKERS_STATUS_CHANGE = "topic_timeline_markers_toggle_change"
        private const val TIMEBAR_PADDING_CHANGED = "topic_timebar_padding"
    }
}
