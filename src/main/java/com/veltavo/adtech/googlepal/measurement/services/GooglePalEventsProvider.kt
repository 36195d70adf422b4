/*
 * MeasurementService collects both flows at once: session starts, ends and errors, and ad UI
 * events that it counts as clicks.
 */
package com.veltavo.adtech.googlepal.measurement.services

import com.ralranex.adtech.ad.ui.event.AdUiEvent
import kotlinx.coroutines.flow.SharedFlow

/**
 * The player's events that PAL's measurement reports: its playback sessions and the clicks on
 * its ads.
 */
interface GooglePalEventsProvider {
    val sessionState: SharedFlow<GooglePalSessionEvent>
    val adEvents: SharedFlow<AdUiEvent>
}
