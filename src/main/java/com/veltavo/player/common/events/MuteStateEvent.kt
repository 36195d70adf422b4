package com.veltavo.player.common.events

/**
 * Parent for mute state events posted by the player.
 *
 * Mute state events that subclass this are used to convey specific mute actions on the player
 *
 * @see MuteStateChangeEvent
 */
sealed class MuteStateEvent : SessionAware() {

    /**
     * This event is emitted when audio mute state is changed.
     * @param isMuted state to switch audio to
     */
    data class MuteStateChangeEvent(val isMuted: Boolean) : MuteStateEvent()
}
