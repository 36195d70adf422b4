package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.take

internal class PauseAdVisibilityController(
    val playerUIAdapter: PauseAdUiAdapter,
    private val hidePauseAdRetryDelay: Duration = Duration(1000L)
) : suspend (PlayerStateSource) -> Unit {

    override suspend fun invoke(playerEvents: PlayerStateSource) {
        // Waits for the first event that should dismiss the pause ad
        merge(
            playerEvents.playerStates.map { it !is PlayerState.PausedState },
            playerEvents.playbackPositions.map { true }
        )
            .filter { it }
            .take(1)
            .collect()

        // Waits one retry delay if the ad is not yet showing, so a pending render can finish before hiding.
        if (!playerUIAdapter.isPauseAdShowing()) {
            delay(hidePauseAdRetryDelay.millis)
        }

        playerUIAdapter.hidePauseAd()
    }

}
