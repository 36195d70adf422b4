package com.veltavo.adtech.core.modules.events

/**
 * Represents events that carry the current ad playback position.
 */
interface PositionedEvent : PlaybackEvent {
    /**
     * Always one of NoPosition, InAd or InChapter.
     */
    val adPosition: AdPlaybackPosition
}
