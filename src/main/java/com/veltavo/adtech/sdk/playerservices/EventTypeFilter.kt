package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent

/**
 * Filter out all PlayerEvents leaving only the StreamInfoEvent
 */
object EventTypeFilter : (PlayerEvent) -> Boolean
{
    // Only StreamInfoEvent passes; every other PlayerEvent subtype returns false.
    override fun invoke(it: PlayerEvent): Boolean {
        return it is PlayerEvent.StreamInfoEvent
    }
}
