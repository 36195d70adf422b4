/*
 * Builds a TicketStubInteractor by creating its collaborators and passing them in with the
 * caller's UI adapter and default durations. Each call makes new instances of the Glide image
 * loader, the Retrofit-backed beacon emitter, the event-streams reporter and the log observer, so
 * interactors from separate calls share none of them. Only apiFactory, appContext and
 * eventStreamsCallbacks feed those collaborators.
 */
package com.veltavo.adtech.ticketstub

import android.content.Context
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.ticketstub.beacons.TicketStubBeaconEmitterImpl
import com.veltavo.adtech.ticketstub.creatives.GlideBitmapCreativeLoader
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubUiAdapter
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubInteractor
import com.veltavo.adtech.ticketstub.eventstreams.TicketStubEventStreamsReporter
import com.veltavo.adtech.ticketstub.observability.TicketStubLogObserver

internal object TicketStubInteractorFactory {

    @JvmStatic
    fun createInteractor(
        playerUIAdapter: TicketStubUiAdapter,
        appContext: Context,
        apiFactory: NetworkClient,
        eventStreamsCallbacks: EventVisitor?,
        defaultOverlayDuration: Duration,
        defaultTimeOffset: Duration
    ): TicketStubInteractor {
        val imageRepository = GlideBitmapCreativeLoader(appContext)
        val beaconEmitter = TicketStubBeaconEmitterImpl(apiFactory)
        // eventStreamsCallbacks may be null and is passed to the reporter as it is.
        val eventReporter = TicketStubEventStreamsReporter(eventStreamsCallbacks)
        val logObserver = TicketStubLogObserver()
        // Named arguments keep the two Duration values from being swapped, since they share a
        // type.
        return TicketStubInteractor(
            defaultOverlayDuration = defaultOverlayDuration,
            defaultTimeOffset = defaultTimeOffset,
            playerUiAdapter = playerUIAdapter,
            logObserver = logObserver,
            eventReporter = eventReporter,
            imageRepository = imageRepository,
            beaconSubmitter = beaconEmitter
        )
    }
}
