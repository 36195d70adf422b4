/*
 * Callbacks telling a listener that a ticket stub ad was shown or hidden.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.ticketstub.domain.TicketStubBeacon

internal interface TicketStubAdListener {

    fun onAdShown(
        beacon: TicketStubBeacon,
        beaconIndex: Int,
        ticketStubAd: TicketStubAd,
        stream: Stream,
        showedAt: PlayerState.PlayingState
    )

    /**
     * Takes the same arguments as onAdShown, each with the same type.
     */
    fun onAdHidden(beacon: TicketStubBeacon, beaconIndex: Int, ticketStubAd: TicketStubAd, stream: Stream, showedAt: PlayerState.PlayingState)
}
