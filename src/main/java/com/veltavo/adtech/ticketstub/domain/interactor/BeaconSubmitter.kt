/*
 * Submits a ticket stub beacon in a suspending call and reports whether it was acknowledged or
 * rejected.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.ticketstub.domain.TicketStubBeacon

interface BeaconSubmitter {

    suspend fun submitBeacon(beacon: TicketStubBeacon): SubmitResult

    sealed class SubmitResult {
        /**
         * Both outcomes carry the response code.
         */
        abstract val responseCode: Int

        data class Acknowledged(override val responseCode: Int) : SubmitResult()
        data class Rejected(override val responseCode: Int) : SubmitResult()
    }
}
