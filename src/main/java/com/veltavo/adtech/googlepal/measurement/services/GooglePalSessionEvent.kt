/*
 * Sealed, so MeasurementService's when lists every case; start and end each carry their own PAL
 * flag, while PlaybackError carries none.
 */
package com.veltavo.adtech.googlepal.measurement.services

/**
 * A playback session as PAL's measurement sees it; [isGooglePalEnabled] is false for a stream
 * whose session config switches the GOOGLE_PAL capability off.
 */
sealed class GooglePalSessionEvent {
    data class SessionStarted(val isGooglePalEnabled: Boolean) : GooglePalSessionEvent()

    /**
     * MeasurementService reports an end only when this flag is true.
     */
    data class SessionEnded(val isGooglePalEnabled: Boolean) : GooglePalSessionEvent()

    /** The session ended with a playback error (sent after its [SessionEnded]). */
    data object PlaybackError : GooglePalSessionEvent()
}
