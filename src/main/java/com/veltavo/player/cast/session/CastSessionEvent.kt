/*
 * Lifecycle events CastSessionEventListener emits from session manager callbacks; Ended carries
 * what the receiver was playing, so the sender can continue from it.
 */
package com.veltavo.player.cast.session

import com.veltavo.player.cast.data.InterruptedContentType

/**
 * Cast session lifecycle as the events coordinator handles it.
 */
sealed class CastSessionEvent {
    object Starting : CastSessionEvent()
    data class Started(val deviceName: String) : CastSessionEvent()
    object StartFailed : CastSessionEvent()
    data class Ended(val interruptedContentType: InterruptedContentType) : CastSessionEvent()
    /** A session that was already connected (resumed, or found at start) begins playback. */
    object PlaybackStart : CastSessionEvent()
}
