/*
 * Each beacon makes a fresh BeaconRequest that holds its URL, which url() returns unchanged.
 */
package com.veltavo.adtech.ticketstub.domain

import com.veltavo.adtech.core.models.Beacon

/**
 * A beacon of a ticket stub: its impression, called when the stub shows, or its completion.
 */
sealed class TicketStubBeacon : Beacon {
    /**
     * As data classes, two beacons are equal when their kind and URL match.
     */
    data class Impression(override val url: String) : TicketStubBeacon()
    data class Complete(override val url: String) : TicketStubBeacon()

    /** The request that calls the beacon. */
    fun request(): BeaconRequest = BeaconRequest(url)

    /** A GET of the beacon's URL. */
    class BeaconRequest(private val url: String) {
        fun url(): String = url
    }
}
