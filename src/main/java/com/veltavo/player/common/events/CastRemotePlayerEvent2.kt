/*
 * Defines a closed set of cast remote player events, each SessionAware, so that subscribers can
 * match all cases with a when expression.
 */
package com.veltavo.player.common.events

import com.veltavo.player.common.models.ContentMetadata

sealed class CastRemotePlayerEvent2(
) : SessionAware() {

    class CastSessionStartedEvent(
        val deviceName: String = "",
        val contentMetadata: ContentMetadata? = null
    ) : CastRemotePlayerEvent2()

    object CastSessionIdleEvent : CastRemotePlayerEvent2()

    object CastSessionResumedEvent : CastRemotePlayerEvent2()

    object CastSessionEndedEvent : CastRemotePlayerEvent2()

    class CastDeviceChangedEvent(
        val deviceName: String = ""
    ) : CastRemotePlayerEvent2()

    /**
     * lastCastPositionMs stays null when no position is passed, since null is its default.
     */
    class CastPositionEvent(
        val lastCastPositionMs: Long? = null
    ) : CastRemotePlayerEvent2()
}
