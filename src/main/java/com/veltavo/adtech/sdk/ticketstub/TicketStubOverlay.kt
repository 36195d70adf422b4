/*
 * Hosts the ticket stub ad as a player overlay. The constructor wires together a view, a view
 * model and an ad interactor, and the default arguments build each one from the one before. A
 * single coroutine scope runs two jobs: one sends each value of the view model's overlay flow to
 * the view on the main thread, and the other starts the interactor with services built from player
 * events. Calling release cancels that scope and detaches the view model from the view.
 */
package com.veltavo.adtech.sdk.ticketstub

import android.content.Context
import android.view.ViewGroup
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.sdk.ticketstub.playerservices.TicketStubPlayerInteractor
import com.veltavo.adtech.sdk.ticketstub.view.TicketStubView
import com.veltavo.adtech.sdk.ticketstub.viewmodel.TicketStubOverlayViewModelImpl
import com.veltavo.adtech.ticketstub.TicketStubInteractorFactory
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubInteractor
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Default arguments are evaluated in order, so the default interactor binds to whichever view
 * model is passed in or built. It also wraps the config's two Double values in Durations.
 */
internal class TicketStubOverlay(
    overlayConfig: TicketStubOverlayConfig,
    context: Context,
    playerEvents: PlayerEventObservables,
    playerOverlayCallbacks: PlaybackCallbacks,
    eventStreamsCallbacks: EventVisitor?,
    apiFactory: NetworkClient,
    private val ticketStubView: TicketStubView = TicketStubView.inflate(context),
    ticketStubOverlayId: String = "com.ralranex.adtech.sdk.ticket-stub",
    viewModel: TicketStubOverlayViewModelImpl = TicketStubOverlayViewModelImpl(
        ticketStubOverlayId,
        playerOverlayCallbacks
    ),
    ticketStubAdInteractor: TicketStubInteractor = TicketStubInteractorFactory.createInteractor(
        viewModel.interactor,
        context,
        apiFactory,
        eventStreamsCallbacks,
        Duration(overlayConfig.defaultOverlayDuration),
        Duration(overlayConfig.defaultTimeOffset)
    ),
    defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : Overlay {

    override val id = ticketStubOverlayId
    override val playbackState = overlayConfig.policy
    /**
     * A zOrderIndex of 11u gives priority 11, and UInt values above Int.MAX_VALUE would wrap to
     * negative numbers.
     */
    override val priority = overlayConfig.zOrderIndex.toInt()
    override val view: ViewGroup = ticketStubView

    private val coroutineScope = CoroutineScope(defaultDispatcher)
    /**
     * The player services get the overlay's own scope, so release also cancels any coroutines they
     * start in it.
     */
    private val playerServices = TicketStubPlayerInteractor(playerEvents, coroutineScope)

    init {
        // The view asks the view model to release the overlay once its hide animation ends.
        ticketStubView.setViewModel(viewModel)
        coroutineScope.launch {
            viewModel.overlayFlow.collect { bitmap ->
                // View updates have to happen on the main thread
                withContext(Dispatchers.Main) {
                    updateTicketStubBitmap(bitmap, ticketStubView)
                }
            }
        }
        coroutineScope.launch {
            ticketStubAdInteractor.start(playerServices)
        }
    }

    override fun release() {
        // This stops both the flow collection and the interactor's start job, so no further view
        // updates are made.
        coroutineScope.cancel()
        ticketStubView.setViewModel(null)
    }

    companion object
}
