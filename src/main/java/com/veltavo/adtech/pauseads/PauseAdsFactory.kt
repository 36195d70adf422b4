/*
 * Builds a PauseAdsInteractor from its collaborators: a Glide bitmap loader, a dynamic provider
 * only when a fetcher is passed, a beacon sender on the given network client, an event reporter
 * and a logger. The caller's delays are checked against defaults, and the mode is handed over
 * unchanged.
 */
package com.veltavo.adtech.pauseads

import android.content.Context
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.pauseads.beacons.PauseAdsBeaconEmitterImpl
import com.veltavo.adtech.pauseads.creatives.GlideBitmapCreativeLoader
import com.veltavo.adtech.pauseads.dynamic.DynamicPauseAdProvider
import com.veltavo.adtech.pauseads.eventstreams.PauseAdEventReporter
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdUiAdapter
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdsInteractor
import com.veltavo.adtech.pauseads.observability.PauseAdLogger
import com.ralranex.gmss.DynamicAdFetcher

internal object PauseAdsFactory {
    /**
     * Both defaults are in milliseconds.
     */
    private const val DEFAULT_IDLE_TIME_MS = 3000L
    private const val DEFAULT_BEACON_DEBOUNCE_TIME_MS = 500L

    @JvmStatic
    fun createInteractor(
        playerUIAdapter: PauseAdUiAdapter,
        appContext: Context,
        apiFactory: NetworkClient,
        dynamicAdFetcher: DynamicAdFetcher?,
        pauseAdIdleDelay: Long,
        debounceDelay: Long,
        mode: PauseAdsMode,
        eventStreamsCallbacks: EventVisitor?
    ): PauseAdsInteractor {
        val creativeLoader = GlideBitmapCreativeLoader(appContext)
        // A null fetcher gives a null provider, so the interactor then has no dynamic repository.
        val dynamicProvider = dynamicAdFetcher?.let { DynamicPauseAdProvider(it) }
        val beaconSender = PauseAdsBeaconEmitterImpl(apiFactory)
        val eventReporter = PauseAdEventReporter(eventStreamsCallbacks)
        val debug = PauseAdLogger()

        // Non-positive delays fall back to the defaults.
        return PauseAdsInteractor(
            pauseAdIdleDelay = if (pauseAdIdleDelay > 0) Duration(pauseAdIdleDelay) else Duration(
                DEFAULT_IDLE_TIME_MS
            ),
            playerUIAdapter = playerUIAdapter,
            imageRepository = creativeLoader,
            dynamicPauseAdsRepository = dynamicProvider,
            debounceDelay = if (debounceDelay > 0) debounceDelay else DEFAULT_BEACON_DEBOUNCE_TIME_MS,
            mode = mode,
            beaconEmitter = beaconSender,
            eventReporter,
            debug
        )
    }
}
