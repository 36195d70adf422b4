package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.ticketstub.domain.AdBreakNode

interface TicketStubAdListener {

    /**
     * beaconIndex is passed with the beacon so shown and hidden events for one beacon can be
     * paired.
     */
    fun onAdShown(
        beacon: AdBreakNode,
        beaconIndex: Int,
        ticketStubAd: TicketStubAd,
        stream: Stream,
        showedAt: PlayerState.ShowedAt
    )

    fun onAdHidden(beacon: AdBreakNode, beaconIndex: Int, ticketStubAd: TicketStubAd, stream: Stream, showedAt: PlayerState.ShowedAt)
}
