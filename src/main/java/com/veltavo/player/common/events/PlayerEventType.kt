package com.veltavo.player.common.events

/**
 * Why the player ended a playback session on its own, carried by [PlayerEvent.ReasonEvent].
 */
enum class PlayerEventType : EventReason {
    /** The viewer's entitlement ran out and the licence or session expired with it. */
    ENTITLEMENTS_EXPIRED
}
