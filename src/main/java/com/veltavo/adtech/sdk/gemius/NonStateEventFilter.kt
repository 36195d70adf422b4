/*
 * Predicate on player events that returns false for resumed and content-metadata events and true
 * for every other event.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.player.common.events.PlayerEvent

object NonStateEventFilter : (PlayerEvent) -> Boolean {
    override fun invoke(it: PlayerEvent): Boolean =
        it !is PlayerEvent.PlayerResumedEvent &&
        it !is PlayerEvent.ContentMetadataEvent
}
