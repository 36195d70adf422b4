package com.veltavo.adtech.sdk.compat.adapter

import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.sdk.compat.SessionSeekRequest as SeekRequest
import com.veltavo.player.common.events.SessionAware
import io.reactivex.Observable

/**
 * An interface to transform specific player events into [PlaybackEvent]s.
 */
internal interface AdEventTransformer {

    /**
     * A list of possible supported events should the [AdEventTransformer] receive from the Player.
     */
    sealed class AdapterEvent {
        /**
         * Wraps a SessionAware event received from the player.
         *
         * @param event The [SessionAware] event that the transformer will work on.
         */
        data class Playback(val event: SessionAware) : AdapterEvent()

        /**
         * Describes a seek request event.
         *
         * @param seekRequest The [SeekRequest] event that the transformer will work on.
         */
        data class SeekRequestEvent(val seekRequest: SeekRequest) : AdapterEvent()

        /**
         * Describes an ad click event.
         */
        data object AdClick : AdapterEvent()
    }

    /**
     * Transforms player events into [PlaybackEvent]s.
     *
     * @receiver The player event stream.
     * @return A stream of converted playback events.
     */
    fun Observable<AdapterEvent>.transformEvents(): Observable<PlaybackEvent>
}
