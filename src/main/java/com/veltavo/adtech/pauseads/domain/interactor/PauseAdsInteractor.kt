/*
 * Watches the player's stream-state flow and runs one pause-ad cycle for each Streaming emission:
 * it shows either the ad carried by the stream or one fetched through its metadata, then records
 * telemetry, fires impression beacons, waits for the ad to be hidden and fires completion beacons.
 * The show, hide and beacon steps are injected as suspend function values, and their defaults are
 * built from the same constructor dependencies. Beacons run on a separate scope, so they do not
 * hold up the cycle. Within a cycle the steps run in a fixed order: show, dismissed telemetry,
 * impressions, hide, requested telemetry, completions.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.PauseAdsMode
import com.veltavo.adtech.pauseads.domain.PauseAdBeacon
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * This class is responsible for managing all of Pause Ads View and Logic
 */
internal class PauseAdsInteractor(
    private val pauseAdIdleDelay: Duration,
    private val playerUIAdapter: PauseAdUiAdapter,
    private val imageRepository: CreativeImageLoader,
    private val dynamicPauseAdsRepository: PauseAdProvider?,
    private val debounceDelay: Long,
    private val mode: PauseAdsMode,
    private val beaconEmitter: BeaconSender,
    private val eventStreamsAdapter: BeaconListener,
    private val telemetryLogger: PauseAdTelemetry,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val showDynamicPauseAdAfterPlayerPausedAndIdle: suspend (
        pauseAdMetaData: Stream.PauseAdMetadata,
        playerStateSource: PlayerStateSource,
        onAdFetched: (PauseAd?) -> Unit,
    ) -> PlayerState.PausedState = ShowDynamicPauseAdAfterPlayerPausedAndIdle(
        pauseAdIdleDelay = pauseAdIdleDelay,
        debounceDelay = debounceDelay,
        playerUIAdapter = playerUIAdapter,
        imageRepository = imageRepository,
        telemetryLogger = telemetryLogger,
        dynamicPauseAdsRepository = dynamicPauseAdsRepository
    ),
    private val showPauseAdAfterPlayerPausedAndIdle: suspend (
        playerStateSource: PlayerStateSource,
        pauseAd: PauseAd,
    ) -> PlayerState.PausedState? = ShowPauseAdAfterPlayerPausedAndIdle(
        pauseAdIdleDelay = pauseAdIdleDelay,
        playerUIAdapter = playerUIAdapter,
        imageRepository = imageRepository,
        telemetryLogger = telemetryLogger,
    ),
    private val hidePauseAdAfterUserInteraction: suspend (playerStateSource: PlayerStateSource) -> Unit =
        PauseAdVisibilityController(
            playerUIAdapter = playerUIAdapter
        ),
    private val dispatchPauseAdBeacon: suspend (PauseAdBeacon, Int, PauseAd, Stream, PlayerState.PausedState) -> Unit = PauseAdBeaconSender(
        beaconEmitter = beaconEmitter,
        eventStreamsAdapter = eventStreamsAdapter,
        telemetryLogger = telemetryLogger,
    ),
) {

    // Beacon coroutines are launched here instead of in the collector, so they run on the IO
    // dispatcher in parallel and are not children of the collecting coroutine, which therefore
    // does not wait for them.
    private val scope = CoroutineScope(ioDispatcher)

    // Suspends for as long as pauseAdUpdates is collected. Each emission is handled to the end,
    // including the wait in hidePauseAdAfterUserInteraction, before the next one is taken.
    suspend fun observePauseAdEvents(
        playerStateSource: PlayerStateSource
    ) {
        playerStateSource.pauseAdUpdates
            .collect { adStreamState ->
                when (adStreamState) {
                    is StreamState.Streaming -> {
                        val stream = adStreamState.stream
                        // Both vals are declared without a value and assigned in exactly one
                        // branch below, which Kotlin checks as definite assignment before the
                        // beacon steps read them.
                        val lastPlayerPausedState: PlayerState.PausedState
                        val pauseAd: PauseAd?

                        if (!isNotDefaultMode(mode)) {
                            // When isNotDefaultMode(mode) is false, the ad comes straight from the
                            // stream and nothing is fetched.
                            pauseAd = stream.pauseAd

                            // when we have no pause ad. Just return.
                            if (pauseAd?.creativeUrl == null) {
                                // The null check above covers two cases. A missing ad only logs,
                                // while an ad present with a null creativeUrl also reports
                                // onAdShown before the cycle ends.
                                pauseAd?.let {
                                    Timber.tag("PauseAdsInteractor")
                                        .d("Pause ad had no creative.")
                                    telemetryLogger.onAdShown(it)
                                }
                                Timber.tag("PauseAdsInteractor")
                                    .d("Will not show pause ad stream. Stream has no Pause Ad.")
                                return@collect
                            }

                            try {
                                // A null paused state ends the cycle with no telemetry and no
                                // beacons.
                                lastPlayerPausedState = showPauseAdAfterPlayerPausedAndIdle
                                    .invoke(playerStateSource, pauseAd) ?: return@collect
                            } catch (throwable: Exception) {
                                // Do not send a fail event if the flow is canceled.
                                if (throwable is CancellationException) return@collect
                                // On the JVM, coroutine cancellation throws
                                // java.util.concurrent.CancellationException, so the check above
                                // keeps cancellation out of onAdFailed and only other exceptions
                                // reach this line.
                                telemetryLogger.onAdFailed(pauseAd, throwable)
                                return@collect
                            }
                        } else {
                            // Filled only by the onAdFetched callback. If
                            // showDynamicPauseAdAfterPlayerPausedAndIdle throws before calling it,
                            // the value stays null and no onAdFailed is reported.
                            var tempPauseAd: PauseAd? = null
                            try {
                                lastPlayerPausedState = showDynamicPauseAdAfterPlayerPausedAndIdle
                                    .invoke(
                                        stream.pauseAdMetaData,
                                        playerStateSource,
                                    ) { fetchedPauseAd ->
                                        tempPauseAd = fetchedPauseAd
                                        // The callback only logs and reports onAdShown for an ad
                                        // without a creative. It does not end the cycle, which
                                        // still goes on according to what the invoked function
                                        // returns.
                                        if (tempPauseAd?.creativeUrl == null) {
                                            tempPauseAd?.let {
                                                Timber.tag("PauseAdsInteractor")
                                                    .d("Dynamic Pause ad had no creative.")
                                                // Runs inside the callback, so this telemetry fires
                                                // while the dynamic show call is still suspended.
                                                telemetryLogger.onAdShown(it)
                                            }
                                            Timber.tag("PauseAdsInteractor")
                                                .d("Will not show pause ad stream. Stream has no Dynamic Pause Ad.")
                                        }
                                    }
                            } catch (throwable: Exception) {
                                // Do not send a fail event if the flow is canceled.
                                if (throwable is CancellationException) return@collect
                                // Uses whatever ad the callback last stored. An exception thrown
                                // after the fetch is therefore reported against the fetched ad.
                                tempPauseAd?.let { telemetryLogger.onAdFailed(it, throwable) }
                                return@collect
                            }
                            // Stays null if the callback never ran. The elvis return two lines
                            // below then ends the cycle before any beacon is sent.
                            pauseAd = tempPauseAd
                        }

                        // Telemetry Event: on ad dismissed
                        pauseAd?.let { telemetryLogger.onAdDismissed(it) } ?: return@collect

                        // Send impression beacons
                        val readyPauseAd = pauseAd ?: return@collect
                        // Each impression beacon gets its own coroutine and its list index, for
                        // example 0 and 1 for two beacons. The loop does not wait for them, so
                        // they may finish in any order and the hide step starts at once.
                        readyPauseAd.toImpressionBeacons()
                            .forEachIndexed { index, beacon ->
                                scope.launch {
                                    // Every launch gets the same ad, stream and paused state, so
                                    // all beacons from one cycle report the same context.
                                    dispatchPauseAdBeacon(
                                        beacon,
                                        index,
                                        readyPauseAd,
                                        stream,
                                        lastPlayerPausedState
                                    )
                                }
                            }

                        // Hide image after user interaction
                        hidePauseAdAfterUserInteraction(playerStateSource)

                        // Telemetry Event: On ad request
                        telemetryLogger.onAdRequested(readyPauseAd)

                        // Send Completion events
                        readyPauseAd.toCompletionBeacons()
                            .forEachIndexed { index, beacon ->
                                scope.launch {
                                    // Launched only after the hide step returns and onAdRequested
                                    // is recorded. The index starts again at 0, counting within
                                    // the completion list rather than after the impressions.
                                    dispatchPauseAdBeacon(
                                        beacon,
                                        index,
                                        readyPauseAd,
                                        stream,
                                        lastPlayerPausedState
                                    )
                                }
                            }
                    }

                    else -> {
                        // For every other stream state this only queries isPauseAdShowing. No ad
                        // is shown and no telemetry or beacon is sent.
                        playerUIAdapter.isPauseAdShowing()
                    }
                }
            }
    }
}
