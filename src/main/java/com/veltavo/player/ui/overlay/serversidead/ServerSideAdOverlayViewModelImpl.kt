/*
 * Drives the server-side ad overlay from player events. When the active range is inside an ad
 * break, it requests the overlay, sends a show event and starts a one-second countdown against the
 * break's end. Leaving a break, or new content metadata, clears the texts, stops the countdown and
 * hides the overlay. Progress events keep playheadMs current for the countdown, visibility events
 * for this id set overlayVisible, and linear ads have their click-through URL loaded on the IO
 * dispatcher.
 */
package com.veltavo.player.ui.overlay.serversidead

import android.app.Activity
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent.ContentMetadataEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.overlay.serversidead.common.events.ObstructingViewsEvent
import com.veltavo.player.overlay.serversidead.common.events.ServerSideAdAction
import com.veltavo.player.overlay.serversidead.common.events.ServerSideAdEvent
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.events.OverlayVisibilityChangeEvent
import com.veltavo.player.ui.common.events.ScreenOrientationChangeEvent
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.util.TimeFormatter
import com.veltavo.player.ui.overlay.serversidead.urlopener.UrlOpenResult
import com.veltavo.player.ui.overlay.serversidead.urlopener.UrlOpener
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * View model for the server-side ad overlay; it shows itself when the active range's parent is an
 * ad break and tears its state down when playback leaves one.
 */
internal class ServerSideAdOverlayViewModelImpl(
    private val id: String,
    playerEvents: PlayerEventObservables,
    private val playerCallbacks: PlaybackCallbacks,
    private val containerControlCallbacks: ContainerControlCallbacks,
    private val overlayDispatcher: OverlayEventMapper,
    serverSideAdOverlayConfig: ServerSideAdOverlayConfig,
    private val timeFormatter: TimeFormatter,
    private val urlOpener: UrlOpener,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ServerSideAdOverlayViewModel {
    companion object {
        /**
         * Serves both as the countdown period in seconds and as the first item startWith emits;
         * that item's value is never read.
         */
        private const val ONE_SECOND = 1L
    }
    /**
     * Holds the long-lived subscriptions made in init. They are kept apart from
     * countDownDisposables so clearState can stop only the timer.
     */
    private val disposables = CompositeDisposable()
    private val countDownDisposables = CompositeDisposable()
    internal val orientationMode = MutableLiveData<Int>()
    override val countDownText = MutableLiveData<String>()

    /**
     * Empty after clearState; otherwise it holds the last URL posted by loadClickThroughUrl.
     */
    override val clickThroughUrl2 = MutableLiveData<String>()

    /**
     * Starts from all-false defaults, which init replaces at once with the config-derived state.
     */
    override val state = MutableLiveData(AdState())

    /**
     * Mirrors the confirmed visibility of this overlay. It gates the countdown ticks and decides
     * whether a range change starts a new overlay session.
     */
    private var overlayVisible = false

    /**
     * Latest stream playhead from progress events, read by the countdown ticks; it is zeroed on
     * new content.
     */
    private var playheadMs: Long = 0

    /**
     * Set only by setParentContainerView. dispatchShowEvent reads it, so a parent must be attached
     * before the first ad-break range change, or the lateinit access throws.
     */
    private lateinit var parentContainerView: WeakReference<FrameLayout>

    init {
        // The countdown starts enabled and clicking disabled until a linear ad with a URL is seen;
        // the click indicator and the visible elements come from the config.
        state.value = AdState(
            isClickEnabled = false,
            isCountdownEnabled = true,
            isClickIndicatorEnabled = serverSideAdOverlayConfig.isLearnMoreVisible,
            visibleElements = serverSideAdOverlayConfig.visibleElements()
        )

        // Only the first ad of a break opens the overlay and starts the timer; later ads in the
        // same break just refresh the click-through URL.
        playerEvents.activeRangeChangeObservable
            .subscribe { activeRangeChangeEvent ->
                if (activeRangeChangeEvent.range.parent is AdBreak) {
                    handleActiveRangeChange(activeRangeChangeEvent)
                } else if (overlayVisible) {
                    // Leaving a break is detected by the first non-break range while the overlay
                    // is visible; non-break ranges while it is hidden do nothing.
                    clearState()
                }
            }
            .addTo(disposables)

        // Handlers here use setValue, so this stream has to deliver on the main thread; other UI
        // event types are ignored.
        playerEvents.uiEventObservable
            .subscribe { uiEvent ->
                when (uiEvent) {
                    is OverlayVisibilityChangeEvent -> handleOverlayVisibility(uiEvent)
                    is ScreenOrientationChangeEvent -> handleOrientationMode(uiEvent.mode)
                }
            }
            .addTo(disposables)

        // Only records the playhead; the countdown text refreshes on its own one-second tick, not
        // on each progress event.
        playerEvents.playbackProgressObservable.subscribe { handlePlaybackProgress(it) }
            .addTo(disposables)

        // New content resets the playhead and countdown, and live streams get no countdown at all.
        playerEvents.playbackStateEventsObservable
            .filter { it is ContentMetadataEvent }
            .map { it as ContentMetadataEvent }
            .subscribe { metadataEvent ->
                state.postValue(
                    state.value?.let { adState ->
                        adState.copy(
                            isClickEnabled = adState.isClickEnabled,
                            isCountdownEnabled = !metadataEvent.contentMetadata.initialStreamMode.isLiveContent,
                            isClickIndicatorEnabled = adState.isClickIndicatorEnabled
                        )
                    }
                )
                // reset
                playheadMs = 0
                // Runs after the post above, so the stale playhead from the previous content is
                // never used by a running timer.
                clearState()
            }
            .addTo(disposables)
    }

    // Keeps the playhead within the ad's range, so the remaining time shown is never more than
    // the break's length and never negative
    @Suppress("SameParameterValue")
    private fun clampPlayhead(rangeEndTimeMs: Long, rangeStartTimeMs: Long) = when {
        // For a break of 10000–40000 ms, a playhead of 5000 gives 10000, so the full 30000 ms
        // shows; a playhead of 45000 gives 40000 and zero left.
        playheadMs < rangeStartTimeMs -> rangeStartTimeMs
        // Past the end the countdown shows zero.
        rangeEndTimeMs < playheadMs -> rangeEndTimeMs
        else -> playheadMs
    }

    /***
     * Send close event to Mapper to be dispatched
     */
    private fun dispatchCloseEvent() {
        overlayDispatcher.mapEvent(ServerSideAdEvent(id, action = ServerSideAdAction()))
    }

    /***
     * Send Overlay Show event to Mapper
     */
    private fun dispatchShowEvent() {
        // Carries this id and the weak reference to the parent container, which is read here and
        // so must already be set.
        overlayDispatcher.mapEvent(
            ObstructingViewsEvent(
                id,
                parentContainerView = parentContainerView
            )
        )
    }

    /**
     * Runs three steps in a fixed order: focus request, close event, then the opener. The result
     * is checked with a safe cast, so Success is dropped without any action.
     */
    override fun openUrl(url: String, activity: Activity) {
        containerControlCallbacks.requestOverlayFocus(id)
        // The close event goes out before the URL opens, so the overlay is dismissed even when
        // opening fails; failures are only logged.
        dispatchCloseEvent()
        (urlOpener.openUrl(url, activity) as? UrlOpenResult.ErrorResult)?.let {
            PlayerLogger.debugThrowable(it.error)
        }
    }

    override fun setParentContainerView(parentOverlayId: FrameLayout) {
        // Holds the container weakly, so this view model does not keep it alive; once the
        // container is collected, the reference yields null.
        parentContainerView = WeakReference(parentOverlayId)
    }

    private fun handleActiveRangeChange(activeRangeChangeEvent: ActiveRangeChangeEvent) {
        val range = activeRangeChangeEvent.range
        // The overlay-visible flag only changes when the visibility event for this id arrives, so
        // the timer is started once per break rather than once per ad.
        if (!overlayVisible) {
            showOverlay()
            dispatchShowEvent()
            // Times come from the parent break, not the single ad, so the countdown covers the
            // whole break; with either time null no timer starts.
            startAdCountDownTimer(range.toString(), range.parent?.endTime, range.parent?.startTime)
        }

        // Only linear ads carry click-through data; other ranges in a break leave the current URL
        // and click state as they were.
        if (range is LinearAd) {
            loadClickThroughUrl(range)
        }
    }

    private fun handleOverlayVisibility(overlayVisibilityChangeEvent: OverlayVisibilityChangeEvent) {
        // Visibility events for other overlays are ignored; this flag follows the confirmed state,
        // not the request made in showOverlay.
        if (overlayVisibilityChangeEvent.overlayId == id) {
            overlayVisible = overlayVisibilityChangeEvent.visible
        }
    }

    private fun handlePlaybackProgress(playbackProgressEvent: PlaybackProgressEvent) {
        playheadMs = playbackProgressEvent.playheadData.streamPlayheadMs
    }

    private fun handleOrientationMode(orientationMode: Int) {
        this.orientationMode.value = orientationMode
    }

    /**
     * Uses clear, not dispose, so both composites stay usable. The init subscriptions are not made
     * again, so after this call the instance no longer reacts to player events.
     */
    fun disposeSubscriptions() {
        disposables.clear()
        countDownDisposables.clear()
    }

    private fun clearState() {
        // The texts are set with setValue, so callers must be on the main thread. overlayVisible
        // becomes false only when the hide request's visibility event returns.
        countDownText.value = ""
        clickThroughUrl2.value = ""
        // Stops the running countdown so a later break starts a fresh timer instead of stacking a
        // second one.
        countDownDisposables.clear()

        hideOverlay()
    }

    /**
     * Both request through the playback callbacks; the outcome comes back as an
     * OverlayVisibilityChangeEvent, handled by handleOverlayVisibility.
     */
    private fun showOverlay() = playerCallbacks.requestOverlayVisibility(id, true)

    private fun hideOverlay() = playerCallbacks.requestOverlayVisibility(id, false)

    private fun startAdCountDownTimer(
        rangeId: String,
        adEndTimeMs: Long?,
        adStartTime: Long?
    ) {
        // A break missing either time gets no timer, so the countdown text stays as it was, for
        // example empty after clearState.
        if (adEndTimeMs != null && adStartTime != null) {
            // startWith emits at once so the text appears immediately, then every second. For
            // example, a break 10000–40000 ms with the playhead at 25000 shows 15000 ms left.
            Observable.interval(ONE_SECOND, TimeUnit.SECONDS)
                .startWith(ONE_SECOND)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Ticks arriving before the visibility event are skipped, so the first text
                    // can lag by up to one tick.
                    if (overlayVisible) {
                        // playheadMs is read at each tick rather than captured when the timer
                        // starts, so a seek within the break shows on the next tick.
                        val durationLeft =
                            adEndTimeMs - clampPlayhead(adEndTimeMs, adStartTime)

                        PlayerLogger.debug(
                            "startAdCountDownTimer() - rangeId: $rangeId" +
                                    ", adEndTimeMs: ${adEndTimeMs.toString()}" +
                                    ", adStartTime: ${adStartTime.toString()}" +
                                    ", currentStreamPlayheadPosition: $playheadMs" +
                                    ", durationLeft: $durationLeft"
                        )
                        // formatTime receives milliseconds; setValue is allowed here because of
                        // the observeOn above.
                        countDownText.value = timeFormatter.formatTime(durationLeft)
                    }
                }
                .addTo(countDownDisposables)
        }
    }

    private fun loadClickThroughUrl(linearAd: LinearAd) {
        // Reading ad data runs off the main thread, so results go through postValue; state.value
        // read here may lag a pending post.
        CoroutineScope(ioDispatcher).launch {
            // Null data is treated like a missing URL.
            val clickThroughUrl = linearAd.getData()?.clickThroughUrl
            // With no click-through URL, clicking is disabled and the previous URL value stays as
            // it was.
            if (clickThroughUrl == null) {
                // postValue is used because this runs on ioDispatcher, where setValue would throw.
                state.postValue(
                    state.value?.let { adState ->
                        adState.copy(
                            isClickEnabled = false,
                            isCountdownEnabled = adState.isCountdownEnabled,
                            isClickIndicatorEnabled = adState.isClickIndicatorEnabled
                        )
                    }
                )
            } else {
                state.postValue(
                    state.value?.let { adState ->
                        adState.copy(
                            isClickEnabled = true,
                            isCountdownEnabled = adState.isCountdownEnabled,
                            isClickIndicatorEnabled = adState.isClickIndicatorEnabled
                        )
                    }
                )
                // The URL is only replaced here, and reset to empty only by clearState.
                clickThroughUrl2.postValue(clickThroughUrl)
            }
        }
    }
}
