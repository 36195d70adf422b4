/*
 * Waits for the player to pause, then runs the pause ad flow for the given ad and shows it,
 * starting over for each new paused state. Every distinct nullable paused state goes to mapLatest;
 * only a block that runs to its end yields a state, and the first such state is returned. For
 * example, with Paused(a), then null, then Paused(b), the null cancels a's block, and b is
 * returned once its flow finishes.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.PauseAd
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.take
import timber.log.Timber

/**
 * Callable as a suspend function. It suspends until a pause ad has been shown for a paused state,
 * then returns that state. It returns null only if the sources complete first.
 */
internal class ShowPauseAdAfterPlayerPausedAndIdle(
    val pauseAdIdleDelay: Duration,
    private val playerUIAdapter: PauseAdUiAdapter,
    private val imageRepository: CreativeImageLoader,
    private val telemetryLogger: PauseAdTelemetry,
    val showPauseAdRetryDelay: Duration = Duration(1000L),
    val slowLoadingThreshold: Duration = Duration(500L),
) : suspend (PlayerStateSource, PauseAd) -> PlayerState.PausedState? {

    /**
     * pauseAd stays fixed for the whole call, so every paused state runs the flow for the same ad.
     */
    override suspend operator fun invoke(playerEvents: PlayerStateSource, pauseAd: PauseAd): PlayerState.PausedState? {

        // combine waits until both sources have emitted once. A state counts as paused only when
        // both sources agree it is paused.
        return playerEvents.playerStates.combine(playerEvents.isPaused) { state, isPaused ->
            if (state is PlayerState.PausedState && isPaused) state else null
        }
            .distinctUntilChanged()
            // A newer paused/unpaused state cancels the pause ad flow still running for the previous one.
            .mapLatest {
                // The null marks "not paused". It is filtered out below, so it never ends the
                // wait; it only cancels pending work.
                if (it == null) {
                    Timber.tag("PauseAdsInteractor").d("Detected player is not paused during content.")
                    null
                } else {
                    Timber.tag("PauseAdsInteractor").d("Detected player is paused. PauseAd will be shown after a delay.")
                    // The empty callback ignores whatever context the flow hands back.
                    runPauseAdFlow(
                        playerEvents.playbackPositions,
                        pauseAd,
                        pauseAdIdleDelay,
                        imageRepository,
                        slowLoadingThreshold,
                        telemetryLogger,
                        playerUIAdapter,
                        showPauseAdRetryDelay,
                    ) { }
                    // Reached only if runPauseAdFlow returned before a newer state cancelled this
                    // block.
                    playerUIAdapter.showPauseAd()
                    // Returning it makes the block's value non-null, so it passes filterNotNull
                    // and take(1) ends the flow with it.
                    it
                }
            }
            .filterNotNull()
            .take(1)
            .firstOrNull()
    }
}
