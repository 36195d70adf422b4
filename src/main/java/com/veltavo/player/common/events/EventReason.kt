package com.veltavo.player.common.events

/**
 * Why the player did something the app did not ask for, carried by [PlayerEvent.ReasonEvent].
 */
interface EventReason

/**
 * Why loading or playback stopped.
 */
enum class StopReason : EventReason {
    /** The app's load-interrupt callback did not let the load continue. */
    LOAD_INTERRUPTED
}
