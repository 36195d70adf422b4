/*
 * Drives an interactive companion-ad overlay from player and adapter event streams. Once playback
 * info resolves for a playable whose capabilities pass the capability check, companion-ad results
 * arrive on the main thread. A ShowAd result updates the ad counter, starts a once-per-second
 * countdown and loads the creative into the adapter, while an Empty result tears the ad down.
 * Progress events keep the last stream playhead, which the countdown reads to compute the time
 * left. Adapter events then pause or resume playback, hide the view, or forward clicks and errors
 * to the optional event visitor, and all subscriptions live in two composites that
 * releaseResources disposes.
 */
package com.veltavo.adtech.sdk.brightline.viewmodel

import androidx.lifecycle.MutableLiveData
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.addTo as addToComposite
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.sdk.brightline.BrightLineCapabilityCheck
import com.veltavo.adtech.sdk.brightline.BrightLineState
import com.veltavo.adtech.sdk.brightline.BrightLineViewProvider
import com.veltavo.adtech.sdk.brightline.adapter.BrightLineAdapterApi
import com.veltavo.adtech.sdk.brightline.adapter.events.AdapterEvent
import com.veltavo.adtech.sdk.brightline.eventstreams.BrightLineConversionEvent
import com.veltavo.adtech.sdk.brightline.eventstreams.BrightLineErrorEvent
import com.veltavo.adtech.sdk.brightline.mapper.BrightLinePayloadMapper
import com.veltavo.adtech.sdk.brightline.observables.observeCompanionAds
import com.veltavo.adtech.sdk.brightline.observables.models.CompanionAdResult
import com.veltavo.adtech.sdk.brightline.view.BrightLineView
import com.veltavo.adtech.sdk.playerservices.playableCapabilities
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.ralranex.adtech.ad.ui.TimeFormatter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.system.measureTimeMillis

/**
 * Bright Line ad representation logic.
 *
 * Event Streams
 * -------------
 * Player events, Bright Line ad events and Bright Line SDK events are listened to in order to
 * represent Bright Line content correctly.
 *
 * The current stream playhead position is tracked to compute the time left in the Bright Line ad.
 *
 * The ad index and total ads in the ad break are what is shown in the text "ad position" i.e. 'Ad 1 of 2'.
 * */

internal class BrightLineViewModel(

    private val id: String,
    playerEvents: PlayerEventObservables,
    private val playerOverlayCallbacks: PlaybackCallbacks,
    private val eventStreamsCallbacks: EventVisitor?,
    private val brightLineAdapter: BrightLineAdapterApi,
    private val userTrackingUseCase: BrightLineCapabilityCheck = BrightLineCapabilityCheck(),
    private val measureTime: (block: () -> Unit) -> Long = ::measureTimeMillis,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.default,
    private val viewProvider: BrightLineViewProvider,
    private val stringBuilder: StringBuilder = StringBuilder(),
    private val formatter: Formatter = Formatter(stringBuilder, Locale.getDefault()),
    private val timeFormatter: TimeFormatter = TimeFormatter(stringBuilder, formatter),
) : BrightLineState {

    /**
     * Holds the three long-lived subscriptions made in init; it is disposed only in
     * releaseResources.
     */
    private val adDisposables = CompositeDisposable()
    /**
     * Holds the countdown ticker for the current ad; it is cleared rather than disposed in
     * clearAdCountdown, so the next ad can add a fresh ticker.
     */
    private val countdownDisposables = CompositeDisposable()

    override val countdownText = MutableLiveData<String>()
    override val adCounterData = MutableLiveData<Pair<String, String>>()
    val adIndexData = MutableLiveData<Int>()

    /**
     * Gates countdown ticks and the endAd teardown; it is set true in startAd and false at the end
     * of every endAd call.
     */
    private var isAdActive: Boolean = false
    /**
     * Last stream playhead in milliseconds from progress events; it stays 0 until the first event
     * arrives.
     */
    private var currentPlayheadMs: Long = 0
    /**
     * Range id of the last started ad, used to tag conversion events; clicks before any ad has
     * started are dropped.
     */
    private var currentAdId: String? = null

    init {
        val playbackStateEvents = playerEvents.playbackStateEventsObservable

        playbackStateEvents
            .ofType(PlayerEvent.PlaybackInfoResolutionEndEvent::class.java)
            .flatMap { stateEvent: PlayerEvent.PlaybackInfoResolutionEndEvent ->
                val capabilities = stateEvent.playable.playableCapabilities()
                // When the playable's capabilities disallow the feature, the empty observable
                // contributes nothing, so no ad state is dispatched for that playable.
                if (userTrackingUseCase.isBrightLineAllowed(capabilities)) {
                    observeCompanionAds(playerEvents)
                } else {
                    Observable.empty()
                }
            }
            .observeOn(schedulerProvider.mainThread())
            .subscribe(::dispatchAdState) { err -> Timber.e(err) }
            .addToComposite(adDisposables)

        // Progress is tracked for all playback, not only while an ad is active, so clampToAdWindow
        // always sees the latest playhead.
        playerEvents
            .playbackProgressObservable
            .subscribe(::updatePlayheadPosition)
            .addTo(adDisposables)

        // Adapter events are handled on the thread they arrive on, unlike companion-ad results,
        // which are moved to the main thread.
        brightLineAdapter.events
            .subscribe(::dispatchAdapterEvent) { err -> Timber.e(err) }
            .addToComposite(adDisposables)
    }

    private fun startAdCountdown(rangeId: String, adEndTimeMs: Long?, adStartTime: Long?) {
        // Without both bounds no ticker is started, and the countdown text is not updated for this
        // ad.
        if (adEndTimeMs == null || adStartTime == null) return
        // The interval first fires after one second, so startWith adds one tick at once to show
        // the remaining time immediately.
        Observable.interval(1, TimeUnit.SECONDS, schedulerProvider.computation())
            .startWith(1L)
            .observeOn(schedulerProvider.mainThread())
            .subscribe {
                if (isAdActive) {
                    // Example: start 10000, end 40000 and playhead 25000 give 15000 ms left; a
                    // playhead of 50000 lies outside the window, is clamped to 10000, and shows
                    // the full 30000 ms.
                    val clampedTime = clampToAdWindow(adEndTimeMs, adStartTime)
                    val timeRemaining = adEndTimeMs - clampedTime
                    Timber.d("startAdCountDownTimer() Brightline - rangeId: $rangeId, adEndTimeMs: $adEndTimeMs, adStartTime: $adStartTime, currentStreamPlayheadPosition: $currentPlayheadMs, durationLeft: $timeRemaining")
                    countdownText.postValue(timeFormatter.formatMillis(timeRemaining))
                }
            }.addTo(countdownDisposables)
    }

    private fun updateAdCounter(
        rangeId: String,
        adIndex: Int,
        adBreak: List<Range>,
    ) {
        // adIndex is zero-based, and the counter shows it one-based.
        val currentAdIndex = adIndex + 1
        // Only linear ads with a real index count toward the total; for example, three LinearAds
        // where one has adIndex -1 give a total of 2, so index 0 posts the pair "1" and "2".
        val linearAdsInBreak = adBreak.filterIsInstance<LinearAd>().filter { it.adIndex != -1 }
        val totalAdsInBreak = linearAdsInBreak.size
        Timber.d("updateAdCounter() - rangeId: $rangeId, currentAdIndex: $currentAdIndex, totalAdsInBreak: $totalAdsInBreak")
        adCounterData.postValue(Pair(currentAdIndex.toString(), totalAdsInBreak.toString()))
    }

    private fun updatePlayheadPosition(playbackProgressEvent: PlaybackProgressEvent) =
        playbackProgressEvent.playheadData.streamPlayheadMs.let {
            currentPlayheadMs = it
        }

    /**
     * Returns the playhead if it lies within the inclusive window, otherwise the ad start, so the
     * remaining time never exceeds the ad length and never goes negative.
     */
    private fun clampToAdWindow(adEndTimeMs: Long, adStartTime: Long): Long =
        currentPlayheadMs.let { playheadMs ->
            return if (playheadMs in adStartTime..adEndTimeMs) playheadMs
            else adStartTime
        }

    private fun dispatchAdState(event: CompanionAdResult) {
        when (event) {
            is CompanionAdResult.ShowAd -> {
                with(event) {
                    // Steps run as counter, countdown, then load; a ShowAd with a missing start or
                    // end time still loads and shows the ad, only without a countdown.
                    updateAdCounter(rangeId, index, parent.children)
                    startAdCountdown(rangeId, adEndTimeMs, adStartTime)
                    startAd(rangeId, provider, creative)
                }
            }
            is CompanionAdResult.Empty -> endAd()
        }
    }

    private fun startAd(adId: String, apiFramework: String, creative: String) {
        // Setting the active flag here enables countdown ticks and lets a later Empty or Ready
        // event run the teardown in endAd.
        currentAdId = adId
        isAdActive = true

        showBrightLineView()

        // Load time is measured through the injected measureTime, which defaults to
        // measureTimeMillis; logSlowLoad applies the threshold.
        logSlowLoad(
            measureTime {
                brightLineAdapter.loadDefinition(
                    BrightLinePayloadMapper.serializePayload(apiFramework, creative),
                )
            },
        )

        // The other player overlays are hidden before this overlay's own id is made visible.
        playerOverlayCallbacks.requestOverlayVisibility("player_controls", false)
        playerOverlayCallbacks.requestOverlayVisibility("server_side_ad_overlay", false)
        playerOverlayCallbacks.requestOverlayVisibility("age_rating_overlay", false)
        playerOverlayCallbacks.requestOverlayVisibility("ratings-advisory-overlay", false)

        playerOverlayCallbacks.requestOverlayVisibility(id, true)
    }

    private fun endAd() {
        // Teardown runs only when an ad is active, so repeated Empty or Ready events do not
        // dismiss or pause twice.
        if (isAdActive) {
            brightLineAdapter.dismiss()
            playerOverlayCallbacks.requestPause(id)
            playerOverlayCallbacks.requestOverlayVisibility(id, false)
            // Clearing the countdown also blanks the text and hides the ad overlay in the view.
            clearAdCountdown()
        }
        isAdActive = false
    }

    private fun dispatchAdapterEvent(event: AdapterEvent) {
        when (event) {
            is AdapterEvent.Finished -> {
                // On Finished, playback resumes and the overlay is hidden without running endAd,
                // so isAdActive and the countdown stay as they are until an Empty or Ready event
                // arrives.
                playerOverlayCallbacks.requestPlay(id)
                hideBrightLineView()
            }
            is AdapterEvent.Ready -> endAd() // this removes the bright line overlay
            is AdapterEvent.Opened -> hideOverlay()
            is AdapterEvent.Closed -> showOverlay()
            is AdapterEvent.Click -> sendConversion(event.conversion)
            is AdapterEvent.Error -> sendError(event.message)
        }
    }

    private fun sendError(message: String) {
        // Errors are wrapped in an error event and reported only when an event visitor was
        // supplied.
        eventStreamsCallbacks?.onStreamStart(toStreamEvent(message))
    }

    private fun toStreamEvent(message: String) =
        BrightLineErrorEvent(message)

    private fun sendConversion(conversion: String) {
        currentAdId?.let {
            // The conversion event carries the current ad id together with the click's conversion
            // string.
            eventStreamsCallbacks?.onBreakEnd(BrightLineConversionEvent(it, conversion))
        }
    }

    private fun hideOverlay() {
        // When the adapter's experience opens, playback pauses for this overlay id; showOverlay
        // resumes it when the experience closes.
        playerOverlayCallbacks.requestPause(id)
    }

    private fun showOverlay() {
        playerOverlayCallbacks.requestPlay(id)
    }

    fun releaseResources() {
        // A disposed CompositeDisposable disposes anything added to it later, so this instance
        // cannot run ads again after release.
        adDisposables.dispose()
        countdownDisposables.dispose()
        viewProvider.view.clear()
    }

    private fun clearAdCountdown() {
        // The countdown text is blanked so no stale time stays visible between ads.
        countdownText.postValue("")
        countdownDisposables.clear()
        clearBrightLineView()
    }

    private fun logSlowLoad(loadTimeInMillis: Long) {
        // Loads over 500 ms are reported as an error event with the measured time; for example,
        // 620 ms is reported, but exactly 500 is not.
        if (loadTimeInMillis > 500) eventStreamsCallbacks?.onStreamStart(toStreamEvent("BrightLine Load Time in millis $loadTimeInMillis"))
    }

    /**
     * The view is looked up on each call and cast to the view type; a null view makes the call do
     * nothing.
     */
    internal fun showBrightLineView() {
        (viewProvider.view.get() as BrightLineView?)?.showAdOverlay()
    }

    private fun hideBrightLineView() {
        (viewProvider.view.get() as BrightLineView?)?.hideAdOverlay()
    }

    /**
     * Does the same as hideBrightLineView, and clearAdCountdown calls it during ad teardown.
     */
    internal fun clearBrightLineView() {
        (viewProvider.view.get() as BrightLineView?)?.hideAdOverlay()
    }
}
