package com.veltavo.player.common.events

/**
 * Parent for UI events posted by the player.
 *
 * UI events that subclass this are used to convey specific UI actions on the player
 */
open class UiEvent : SessionAware()
