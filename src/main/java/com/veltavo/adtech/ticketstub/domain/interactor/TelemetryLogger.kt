/*
 * A callback interface with one method per ticket-stub event: beacon methods get the beacon and
 * its ad, and the others get the ad, plus a duration or an exception where one applies.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.ticketstub.domain.TicketStubBeacon

/**
 * What the ticket stub reports of its work: beacons sent and answered, creatives loaded, the stub
 * shown and hidden.
 */
interface TelemetryLogger {
    fun onBeaconSendError(ticketStubBeacon: TicketStubBeacon, ticketStubAd: TicketStubAd, exception: Exception)
    fun onSlowLoad(tiketStubAd: TicketStubAd, loadTime: Duration)
    /**
     * isSuccessful is passed beside responseCode, so an implementation need not judge the code
     * itself.
     */
    fun onBeaconResponse(tiketStubAdBeacon: TicketStubBeacon, tiketStubAd: TicketStubAd, responseCode: Int, isSuccessful: Boolean)
    fun onCreativeMissing(tiketStubAd: TicketStubAd)
    fun onTicketStubShown(ticketStubAd: TicketStubAd)
    fun onBeaconSent(tiketStubAdBeacon: TicketStubBeacon, ticketStubAd: TicketStubAd)
    fun onCreativeLoadError(tiketStubAd: TicketStubAd, exception: Exception)
    fun onTicketStubHidden(ticketStubAd: TicketStubAd)
}
