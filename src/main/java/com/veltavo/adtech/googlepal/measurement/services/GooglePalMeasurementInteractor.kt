/*
 * MeasurementService implements this by running both collectors in one coroutine scope with a
 * shared session flag.
 */
package com.veltavo.adtech.googlepal.measurement.services

/**
 * Reports a player's events to PAL: collects [GooglePalEventsProvider]'s flows until they end or
 * the caller is cancelled.
 */
interface GooglePalMeasurementInteractor {
    suspend fun collectEvents(eventsProvider: GooglePalEventsProvider)
}
