/*
 * Shows a skip-intro or skip-recap prompt while the content playhead is inside a timed marker, and
 * seeks past the marker when the prompt is clicked. Each resolved playable replaces the markers
 * and resets the timer flags. refresh then hides both sections and attaches playhead watchers
 * through seekWhenInRange, for one marker only when the two overlap. Showing a section publishes a
 * SkipSectionState to LiveData, asks the player to show this overlay and starts a handler timeout.
 * After that timeout the prompt follows the player controls, and subscribeToEvents ties hiding and
 * refreshing to seeks and idle events.
 */
package com.veltavo.player.skipsection.overlay

import android.os.Handler
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.TimedVideoMarker
import com.veltavo.player.common.models.getStreamMode
import com.veltavo.player.skipsection.overlay.events.SkipSectionAction
import com.veltavo.player.skipsection.overlay.events.SkipSectionEvent
import com.veltavo.player.skipsection.overlay.model.SkipSectionFocusModel
import com.veltavo.player.skipsection.overlay.model.SkipSectionState
import com.veltavo.player.ui.common.events.OverlayVisibilityChangeEvent
import com.veltavo.player.ui.common.events.ScreenOrientationChangeEvent
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.utils.allNotNull
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * The id tags every overlay visibility request, seek request and dispatched event, and the handler
 * holds the pending timeout.
 */
public class SkipSectionOverlay(
    private val playerEvent: PlayerEventObservables,
    private val playerCallbacks: PlaybackCallbacks,
    private val overlayDispatcher: OverlayEventMapper,
    private val id: String,
    private val handler: Handler,
    private val skipSectionTimeoutInSec: Int
) {

    companion object
    /**
     * Both markers are replaced on each resolution event and may be null, which the checks below
     * treat as no section.
     */
    private var introMarker: TimedVideoMarker? = null
    private var recapMarker: TimedVideoMarker? = null

    /**
     * Holds the init listeners and every playhead watcher; only dispose clears it.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Kept apart so cancelTimeout can drop the seek and idle listeners without touching the init
     * listeners.
     */
    private val timeoutSubscriptions = CompositeDisposable()

    private val skipSectionState = MutableLiveData<SkipSectionState>()
    private val progressValue = MutableLiveData<Int>()
    private val controlsState = MutableLiveData<SkipSectionFocusModel>()

    /**
     * Written only inside seekWhenInRange, so it tracks the playhead only while a watcher is
     * attached; the controls listener reads it.
     */
    private var playheadMs = 0L
    /**
     * Each flag lets its section start the timeout once per playable; resolution resets both, and
     * timeoutExpired too.
     */
    private var introTimerStarted = false
    private var recapTimerStarted = false
    private var timeoutExpired = false
    private var skipSectionEnabled = false
    private var controlsVisible = false
    private var isLiveContent = false
    /**
     * Set only by selectActiveMarker when the markers overlap, and then the only marker
     * isPlayheadInSection checks.
     */
    private var activeMarker: TimedVideoMarker? = null

    init {
        playerEvent.playbackStateEventsObservable
            .filter { it is PlaybackStateEvent.PlaybackInfoResolutionEndEvent }
            .subscribe {
                val p = (it as PlaybackStateEvent.PlaybackInfoResolutionEndEvent).playable
                if (p != null) {
                    isLiveContent = p.getStreamMode(StreamInfo.Type.PRIMARY).isLiveContent
                    introMarker = p.introMarkers
                    recapMarker = p.recapMarkers
                    introTimerStarted = false
                    recapTimerStarted = false
                    timeoutExpired = false
                    // Watches the playhead for the new playable's sections from its start.
                    if (!isLiveContent) refresh()
                }
            }.addTo(subscriptions)

        playerEvent.uiEventObservable.subscribe {
            // Controls changes matter only after the timeout: the prompt hides when the controls
            // hide while it is shown, and comes back with focus when the controls appear while it
            // is hidden and the last known playhead is inside a section.
            if (it is OverlayVisibilityChangeEvent && it.overlayId == "player_controls") {
                controlsVisible = it.visible
                if (timeoutExpired && skipSectionEnabled && !controlsVisible) {
                    playerCallbacks.requestOverlayVisibility(id, false)
                }
                if (timeoutExpired && !skipSectionEnabled && controlsVisible) {
                    val playhead = playheadMs
                    if (isPlayheadInSection(playhead)) {
                        playerCallbacks.requestOverlayVisibility(id, true)
                        getControlsState().setValue(SkipSectionFocusModel(true))
                    }
                }
            }
            if (it is OverlayVisibilityChangeEvent && it.overlayId == "player_skip_section") {
                // Mirrors whether this skip overlay is shown, as reported on the same event
                // stream.
                skipSectionEnabled = it.visible
            }
            if (it is ScreenOrientationChangeEvent) {
                // The orientation mode is forwarded unchanged through the progress LiveData.
                getProgressValue().setValue(it.mode)
            }
        }.addTo(subscriptions)
    }

    fun getSkipSectionState(): MutableLiveData<SkipSectionState> {
        return skipSectionState
    }

    fun getProgressValue(): MutableLiveData<Int> {
        return progressValue
    }

    fun getControlsState(): MutableLiveData<SkipSectionFocusModel> {
        return controlsState
    }

    fun hasOverlappingMarkers(): Boolean {
        // Reports no overlap when allNotNull yields null for the pair.
        val (introMetaData, recapMetaData) = allNotNull(introMarker, recapMarker) ?: return false
        return introMetaData.markersOverlap(recapMetaData)
    }

    /**
     * Half-open interval test: markers that only touch, such as one ending at 60000 and another
     * starting at 60000, do not count as overlapping.
     */
    fun TimedVideoMarker.markersOverlap(skipSection: TimedVideoMarker): Boolean {
        // Example: intro 10000..70000 and recap 60000..120000 give 70000 > 60000 and 10000 <
        // 120000, so they overlap.
        return this.isValidMarker() &&
            skipSection.isValidMarker() &&
            endTimestamp > skipSection.startTimestamp &&
            startTimestamp < skipSection.endTimestamp
    }

    fun scheduleTimeout() {
        val timeoutMillis = TimeUnit.MILLISECONDS.convert(skipSectionTimeoutInSec.toLong(), TimeUnit.SECONDS)
        // Removes every pending callback on this handler, so a second show restarts the countdown
        // instead of adding another.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // showIntroState(false) sets the state to Intro with visibility false even if a recap
            // was showing.
            timeoutExpired = true
            if (!controlsVisible) {
                showIntroState(false)
            }
        }, timeoutMillis)
    }

    fun hideSections() {
        // Both calls request the overlay hidden; the LiveData ends on Recap(false).
        showIntroState(false)
        showRecapState(false)
    }

    fun isPlayheadInSection(position: Long): Boolean {
        // Sections are start-inclusive and end-exclusive; a null marker collapses to 0..0, which
        // holds no position. Example: intro 5000..30000 matches 29999 but not 30000.
        return if (hasOverlappingMarkers()) {
            position < (activeMarker?.endTimestamp ?: 0L) && (activeMarker?.startTimestamp ?: 0L) <= position
        } else {
            (position < (introMarker?.endTimestamp ?: 0L) && (introMarker?.startTimestamp ?: 0L) <= position) || (position < (recapMarker?.endTimestamp ?: 0L) && (recapMarker?.startTimestamp ?: 0L) <= position)
        }
    }

    fun TimedVideoMarker.isValidMarker(): Boolean {
        // Example: 0..0 and 40000..30000 are invalid; 0..30000 is valid.
        return endTimestamp > 0 && startTimestamp < endTimestamp
    }

    fun selectActiveMarker() {
        // Used only for overlapping markers: the earlier start wins, intro on a tie, and only that
        // one is watched.
        val (intro, recap) = allNotNull(introMarker, recapMarker) ?: return
        if (intro.startTimestamp <= recap.startTimestamp) {
            activeMarker = intro
            showIntroSkip()
        } else {
            activeMarker = recap
            showRecapSkip()
        }
    }

    fun selectAndShowMarkers() {
        // Without overlap both markers are watched, the earlier start subscribed first; with a
        // marker missing, each show method skips a null or invalid one.
        allNotNull(introMarker, recapMarker)?.let { (intro, recap) ->
            if (intro.startTimestamp < recap.startTimestamp) {
                showIntroSkip()
                showRecapSkip()
            } else {
                showRecapSkip()
                showIntroSkip()
            }
        } ?: run {
            showRecapSkip()
            showIntroSkip()
        }
    }

    // Tracks the playhead and invokes [call] when it reaches [position] or once it has passed [end].
    fun seekWhenInRange(
        position: Long,
        end: Long,
        call: () -> Unit
    ) {
        // takeUntil passes the first position beyond end and then completes; filter keeps
        // positions at or past position, which must be at least 1; first(0L) takes the first kept
        // one or emits 0 on completion, so call runs either way. Example: position 1000, end
        // 30000, ticks 0, 500, 1200 call it at 1200; with end 500, a tick of 600 completes the
        // stream and call still runs.
        playerEvent.playbackProgressObservable.map {
            val playhead = it.playheadData.contentPlayheadMs
            playheadMs = playhead
            playhead
        }
            .takeUntil { currentPos -> currentPos > end }
            .filter { currentPos -> position in 1L..currentPos }
            .first(0L)
            .subscribe { call() }
            .addTo(subscriptions)
    }

    fun showIntroSkip() {
        // The start is clamped to 1000 because the watcher's range begins at 1, so a marker
        // starting at 0 would only fire once past its end.
        introMarker?.takeIf { it.isValidMarker() }?.let { introMarker ->
            seekWhenInRange(
                position = max(1000L, introMarker.startTimestamp),
                end = introMarker.endTimestamp,
                call = {
                    showRecapState(false)
                    showIntroState(true, introMarker)
                }
            )
            // When the playhead is already past the end, both watchers fire on that first tick.
            seekWhenInRange(
                position = introMarker.endTimestamp,
                end = introMarker.endTimestamp,
                call = { showIntroState(false) })
        }
    }

    fun showRecapSkip() {
        // Mirrors showIntroSkip, hiding the intro when the recap shows.
        recapMarker?.takeIf { it.isValidMarker() }?.let { recapMarker ->
            seekWhenInRange(
                position = max(1000L, recapMarker.startTimestamp),
                end = recapMarker.endTimestamp,
                call = {
                    showIntroState(false)
                    showRecapState(true, recapMarker)
                }
            )
            seekWhenInRange(
                position = recapMarker.endTimestamp,
                end = recapMarker.endTimestamp,
                call = { showRecapState(false) }
            )
        }
    }

    fun refresh() {
        // Watchers attached by earlier refreshes stay live until they fire or dispose clears them.
        hideSections()
        if (hasOverlappingMarkers()) selectActiveMarker() else selectAndShowMarkers()
    }

    fun subscribeToEvents() {
        // Each SeekStartEvent hides the prompt. At each PlayerIdleEvent, buffer emits the seek
        // starts collected since the last one, even an empty list, so non-live content refreshes
        // on every idle event.
        timeoutSubscriptions.addAll(
            playerEvent.playbackStateEventsObservable
                .filter { it is PlaybackStateEvent.SeekStartEvent }
                .subscribe { hideSections() },
            playerEvent.playbackStateEventsObservable
                .filter { it is PlaybackStateEvent.SeekStartEvent }
                .buffer(
                    playerEvent.playbackStateEventsObservable.filter { it is PlaybackStateEvent.PlayerIdleEvent }
                ).filter { !isLiveContent }.subscribe { refresh() }
        )
    }

    fun onSkipClicked(rangeMarkerMetadata: TimedVideoMarker) {
        // The tracked action follows the last published state, not the passed marker; with no
        // state nothing is dispatched, but the seek still happens.
        val trackEventActionType = when (getSkipSectionState().value) {
            is SkipSectionState.Intro -> SkipSectionAction.SkipIntro
            is SkipSectionState.Recap -> SkipSectionAction.SkipRecap
            else -> null
        }
        trackEventActionType?.let { dispatchAction(it) }
        // Lands on the marker's exclusive end, e.g. 45000 for 5000..45000, so isPlayheadInSection
        // is false there.
        playerCallbacks.requestSeek(id, PlaybackPosition.ContentPlaybackPosition(rangeMarkerMetadata.endTimestamp))
    }

    fun cancelTimeout() {
        // Drops only the seek and idle listeners; a timeout already posted to the handler still
        // runs.
        timeoutSubscriptions.clear()
    }

    fun dispose() {
        // clear leaves both containers usable, but the init listeners are not re-created.
        subscriptions.clear()
        timeoutSubscriptions.clear()
        handler.removeCallbacksAndMessages(null)
    }

    fun showIntroState(visibility: Boolean, rangeMarkerMetadata: TimedVideoMarker? = null) {
        // LiveData.setValue must run on the main thread, and the handler timeout also calls this
        // method.
        getSkipSectionState().setValue(SkipSectionState.Intro(visibility, rangeMarkerMetadata))
        // Only the first intro show per playable starts a timeout; later shows do not restart it.
        if (visibility && !introTimerStarted) {
            introTimerStarted = true
            scheduleTimeout()
        }
        playerCallbacks.requestOverlayVisibility(id, visibility)
    }

    fun showRecapState(visibility: Boolean, rangeMarkerMetadata: TimedVideoMarker? = null) {
        getSkipSectionState().setValue(SkipSectionState.Recap(visibility, rangeMarkerMetadata))
        // The recap keeps its own flag, but scheduleTimeout clears the handler, so a first recap
        // show restarts an intro countdown.
        if (visibility && !recapTimerStarted) {
            recapTimerStarted = true
            scheduleTimeout()
        }
        playerCallbacks.requestOverlayVisibility(id, visibility)
    }

    fun setButtonDescription(buttonLayout: LinearLayout) {
        // With no state yet, the layout keeps its current description.
        when (getSkipSectionState().value) {
            is SkipSectionState.Intro -> buttonLayout.contentDescription = buttonLayout.context.getString(
                R.string.skip_intro_button_description
            )
            is SkipSectionState.Recap -> buttonLayout.contentDescription = buttonLayout.context.getString(
                R.string.skip_recap_button_description
            )
            null -> Unit
        }
    }

    fun dispatchAction(action: SkipSectionAction, value: String = "") {
        // Each action is wrapped with this overlay's id before it reaches the mapper.
        overlayDispatcher.mapEvent(SkipSectionEvent(id, action, value))
    }
}
