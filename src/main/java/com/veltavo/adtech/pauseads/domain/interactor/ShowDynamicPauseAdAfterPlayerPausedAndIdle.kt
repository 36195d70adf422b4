/*
 * Waits until the player is paused, then loads a pause ad for the paused content position; if one
 * comes back, it runs the pause ad flow and shows the ad. The player states and the pause flag are
 * combined into a nullable paused state. PausedStateCollector drops the nulls, and the remaining
 * states are deduplicated and debounced before mapLatest handles them. mapLatest cancels the
 * handling of a state when a newer paused state arrives, and the first state whose handling
 * finishes ends the wait. onPauseAd always receives the load result, including null.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.PauseAd
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.take
import timber.log.Timber

/**
 * Runs as a suspend function that waits on player state streams and returns a Paused state once a
 * pause has been handled.
 */
internal class ShowDynamicPauseAdAfterPlayerPausedAndIdle(
    val pauseAdIdleDelay: Duration,
    private val debounceDelay: Long,
    private val playerUIAdapter: PauseAdUiAdapter,
    private val imageRepository: CreativeImageLoader,
    private val telemetryLogger: PauseAdTelemetry,
    val showPauseAdRetryDelay: Duration = Duration(1000L),
    val slowLoadingThreshold: Duration = Duration(500L),
    private val dynamicPauseAdsRepository: PauseAdProvider?,
    private var coroutineContext: CoroutineContext? = null,
) : suspend (Stream.PauseAdMetadata, PlayerStateSource, (PauseAd?) -> Unit) -> PlayerState.PausedState {

    /**
     * Wraps the nullable paused stream so that each value passes through PausedStateCollector
     * together with this interactor.
     */
    class PausedStateFlow(
        private val flow: Flow<PlayerState.PausedState?>,
        private val interactor: ShowDynamicPauseAdAfterPlayerPausedAndIdle
    ) : Flow<PlayerState.PausedState> {

        override suspend fun collect(collector: FlowCollector<PlayerState.PausedState>) {
            // Every collection wraps the downstream collector anew, so each collector runs its own
            // pass over the wrapped flow.
            flow.collect(PausedStateCollector(collector, interactor))
        }
    }

    override suspend operator fun invoke(
        metadata: Stream.PauseAdMetadata,
        playerStateSource: PlayerStateSource,
        onPauseAd: (PauseAd?) -> Unit,
    ): PlayerState.PausedState = playerStateSource.playerStates
        .combine(playerStateSource.isPaused) { playerState, isPaused ->
                (playerState as? PlayerState.PausedState).takeIf { isPaused }
            }
        .distinctUntilChanged()
        .let { pausedStates ->
            PausedStateFlow(pausedStates, this@ShowDynamicPauseAdAfterPlayerPausedAndIdle).distinctUntilChanged()
        }
        .let { pausedStates -> pausedStates.debounce(debounceDelay) }
        .let { pausedStates ->
            pausedStates.mapLatest(
                { pausedState ->
                    val pauseAd = dynamicPauseAdsRepository?.loadPauseAd(pausedState.contentPosition, metadata)
                    // With no repository or no ad, both the flow and showPauseAd are skipped. The
                    // state is then returned right after onPauseAd(null).
                    if (pauseAd != null) {
                        Timber.tag("PauseAdsInteractor").d("Detected player is paused. PauseAd will be shown after a delay.")
                        // The callback stores the context handed back by the pause ad flow,
                        // replacing any context passed in.
                        runPauseAdFlow(playerStateSource.playbackPositions, pauseAd, pauseAdIdleDelay, imageRepository, slowLoadingThreshold, telemetryLogger, playerUIAdapter, showPauseAdRetryDelay) {
                            coroutineContext = it
                        }
                    }
                    onPauseAd.invoke(pauseAd)
                    // showPauseAd runs only when an ad was found.
                    if (pauseAd != null) {
                        // This runs after onPauseAd, so the caller hears about the ad before it is
                        // shown.
                        playerUIAdapter.showPauseAd()
                    }
                    // The state is returned whether or not there was an ad, so take(1) and first
                    // end the wait on the first state handled.
                    pausedState
                }
            )
        }
        .let { pausedStates ->
            pausedStates.distinctUntilChanged()
        }
        .let { pausedStates -> pausedStates.take(1) }
        .let { pausedStates -> pausedStates.first() }
}

/**
 * Passes the paused states on and drops the nulls that mark "not paused".
 */
private class PausedStateCollector(
    private val downstream: FlowCollector<PlayerState.PausedState>,
    private val interactor: ShowDynamicPauseAdAfterPlayerPausedAndIdle,
) : FlowCollector<PlayerState.PausedState?> {
    override suspend fun emit(value: PlayerState.PausedState?) {
        // A null is logged and swallowed, so unpausing never reaches debounce or mapLatest and
        // does not cancel a running block. A sequence Paused(a), null, Paused(a) therefore reaches
        // debounce as a single a.
        if (value == null) {
            Timber.tag("PauseAdsInteractor").d("Detected player is not paused during content.")
        } else {
            downstream.emit(value)
        }
    }
}
