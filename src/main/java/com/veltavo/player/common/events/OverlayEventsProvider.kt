package com.veltavo.player.common.events

import io.reactivex.Observable

/**
 * Supplies overlay info for the player to consume.
 */
interface OverlayEventsProvider {

    /**
     * Provides a channel to send an event object to an player
     */
    val overlayEventsObservable: Observable<SenderOverlayInfo>
}
