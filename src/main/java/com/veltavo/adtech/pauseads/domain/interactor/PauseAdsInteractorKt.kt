/*
 * Shows one pause ad by loading its creative image while, in parallel, waiting for the player to
 * stay idle, then rendering the image. Rendering starts only after both the image load and the
 * idle wait finish, and it is retried until the UI adapter accepts it. A missing creative url or
 * bitmap throws, which cancels the whole scope, including the idle wait.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.PauseAd
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import timber.log.Timber

private const val TAG = "PauseAdsInteractor"

internal suspend fun runPauseAdFlow(
    events: Flow<PauseAdEvent>,
    pauseAd: PauseAd,
    emitDelay: Duration,
    imageLoader: CreativeImageLoader,
    threshold: Duration,
    telemetry: PauseAdTelemetry,
    uiAdapter: PauseAdUiAdapter,
    retryDelay: Duration,
    onLaunched: (CoroutineContext) -> Unit
) = coroutineScope {
    onLaunched(coroutineContext)

    // Completes once no further event has arrived for emitDelay
    val pausedAndIdle = launch {
        // Each event restarts the delay, so with emitDelay 500 ms and events at 200 and 600 ms the
        // wait completes at 1100 ms.
        events
            .map { true }
            .onStart { emit(true) }
            .mapLatest { delay(emitDelay.millis) }
            .first()
    }

    val creativeUrl = pauseAd.creativeUrl
    checkNotNull(creativeUrl) { "Pause ad creative url was null" }

    val imageRetrievalStarted = System.currentTimeMillis()
    val imageBitmap = checkNotNull(imageLoader.loadBitmap(creativeUrl)) { "Pause ad creative could not be loaded" }
    val imageRetrievalDuration = Duration(System.currentTimeMillis() - imageRetrievalStarted)
    Timber.tag(TAG).d("Loaded PauseAd creative after $imageRetrievalDuration")
    // Telemetry fires only for loads strictly slower than threshold.
    if (imageRetrievalDuration > threshold) {
        telemetry.onAdLoaded(pauseAd, imageRetrievalDuration)
    }

    pausedAndIdle.join()
    Timber.tag(TAG).d("Attempting to show pause ad after player paused and idle...")

    var rendered = uiAdapter.renderPauseAdImage(imageBitmap)
    // Retries with no attempt limit.
    while (!rendered) {
        delay(retryDelay.millis)
        rendered = uiAdapter.renderPauseAdImage(imageBitmap)
    }
}
