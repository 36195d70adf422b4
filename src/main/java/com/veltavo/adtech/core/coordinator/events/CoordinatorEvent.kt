package com.veltavo.adtech.core.coordinator.events

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

/**
 * Playback events the compat adapter makes itself rather than mapping one player event.
 */
sealed class CoordinatorEvent : PlaybackEvent() {
    /**
     * The playhead at the moment the viewer clicked an ad.
     */
    data class PlayheadEvent(
        override val position: MediaPosition,
        override val pdt: Duration
    ) : CoordinatorEvent(), PositionedEvent
}
