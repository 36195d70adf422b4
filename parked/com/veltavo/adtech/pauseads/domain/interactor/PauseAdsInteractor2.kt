package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.PauseAd
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.FlowKt
import timber.log.Timber

/**
 * Runs as a suspend function that waits on player state streams and returns a Paused state once a
 * pause has been handled.
 */
internal class PauseAdsInteractor2(
    val pauseAdIdleDelay: Duration,
    private val debounceDelay: Long,
    private val playerUIAdapter: PauseAdUiAdapter,
    private val imageRepository: CreativeImageLoader,
    private val telemetryLogger: PauseAdTelemetry,
    val showPauseAdRetryDelay: Duration = Duration(1000L),
    val slowLoadingThreshold: Duration = Duration(500L),
    private val dynamicPauseAdsRepository: PauseAdProvider?,
    private var coroutineContext: CoroutineContext? = null,
) : suspend (PauseAdStream.PauseAdMetadata, PlayerStateSource, (PauseAd?) -> Unit) -> PlayerState.Paused {

    /**
     * Wraps the nullable paused stream so that each value passes through PausedStateCollector
     * together with this interactor.
     */
    class PausedStateFlow(
        private val flow: Flow<PlayerState.Paused?>,
        private val interactor: PauseAdsInteractor2
    ) : Flow<PlayerState.Paused> {

        override suspend fun collect(collector: FlowCollector<PlayerState.Paused>) {
            flow.collect(PausedStateCollector(collector, interactor))
        }
    }

    override suspend operator fun invoke(
        metadata: PauseAdStream.PauseAdMetadata,
        playerStateSource: PlayerStateSource,
        onPauseAd: (PauseAd?) -> Unit,
    ): PlayerState.Paused = FlowKt
        .k(
            FlowKt.v(playerStateSource.playerStates, playerStateSource.isPaused) { playerState, isPaused ->
                (playerState as? PlayerState.Paused).takeIf { isPaused }
            }
        )
        .let { pausedStates ->
            FlowKt.q(PausedStateFlow(pausedStates, this@PauseAdsInteractor2))
        }
        .let { pausedStates -> FlowKt.j(pausedStates, debounceDelay) }
        .let { pausedStates ->
            FlowKt.y(
                pausedStates,
                { pausedState ->
                    val pauseAd = dynamicPauseAdsRepository?.loadPauseAd(pausedState.contentPosition, metadata)
                    if (pauseAd != null) {
                        Timber.tag("PauseAdsInteractor").d("Detected player is paused. PauseAd will be shown after a delay.")
                        // The callback stores the context handed back by the pause ad flow,
                        // replacing any context passed in.
                        runPauseAdFlow(playerStateSource.playbackPositions, pauseAd, pauseAdIdleDelay, imageRepository, slowLoadingThreshold, telemetryLogger, playerUIAdapter, showPauseAdRetryDelay) {
                            coroutineContext = it
                        }
                    }
                    onPauseAd.invoke(pauseAd)
                    // showPauseAd runs whether or not an ad was found.
                    playerUIAdapter.showPauseAd()
                    pausedState
                }
            )
        }
        .let { pausedStates ->
            FlowKt.q(pausedStates)
        }
        .let { pausedStates -> FlowKt.I(pausedStates, 1) }
        .let { pausedStates -> FlowKt.G(pausedStates) }
}
