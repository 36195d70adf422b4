/*
 * Connects the ad interactor to the overlay's state. showOverlay first asks the player to make the
 * overlay visible under this overlay id, and it publishes the image and click-through to
 * overlayFlow only when the player grants that request. dismissOverlay clears the flow without
 * asking the player. hide sends the player a request to make the overlay invisible and only logs
 * the result.
 */
package com.veltavo.adtech.sdk.ticketstub.viewmodel

import android.graphics.Bitmap
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubUiAdapter
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

internal class TicketStubOverlayViewModelImpl(
    private val ticketStubAdOverlayId: String,
    private val playerOverlayCallbacks: PlaybackCallbacks,
    private val schedulerProvider: SchedulerProvider =
        SchedulerProvider.create()
) : TicketStubOverlayViewModel {
    /**
     * Null means there is nothing to show; as a StateFlow it keeps only the latest pair and skips
     * a value equal to the current one.
     */
    private val mutableOverlayFlow: MutableStateFlow<Pair<Bitmap, String?>?> = MutableStateFlow(
        null
    )

    override val overlayFlow: StateFlow<Pair<Bitmap, String?>?> =
        mutableOverlayFlow.asStateFlow()

    override val interactor: TicketStubUiAdapter =
        object : TicketStubUiAdapter {
            override fun showOverlay(ticketStubAdImage: Bitmap, clickThrough: String?): Boolean {
                // The player's answer becomes the return value; on refusal the flow is left
                // untouched, so any earlier pair stays published.
                return when (
                    playerOverlayCallbacks.requestOverlayVisibility(
                        ticketStubAdOverlayId,
                        visible = true
                    ).visible
                ) {
                    true -> {
                        mutableOverlayFlow.value = Pair(ticketStubAdImage, clickThrough)
                        Timber.d("Request to show TicketStubAds overlay was allowed.")
                        true
                    }
                    else -> {
                        Timber.d("Request to show TicketStubAds overlay was not allowed")
                        false
                    }
                }
            }

            override fun dismissOverlay(): Boolean {
                // Always returns true; the player is not asked here, because hide() sends its own
                // visibility request.
                mutableOverlayFlow.value = null
                return true
            }
        }

    override fun hide() {
        playerOverlayCallbacks
            .requestOverlayVisibility(ticketStubAdOverlayId, visible = false).let { resultState ->
                Timber.d("Request to hide ticket stub was ${resultState::class.simpleName}")
            }
    }
}
