/*
 * Single-callback receiver for SessionAware events; PlayerStateManager publishes its state events
 * through it.
 */
package com.veltavo.player.events

import com.veltavo.player.common.events.SessionAware

interface PlayerEventListener {

    fun onEvent(event: SessionAware)
}
